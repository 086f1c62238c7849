package com.dorroto.sdk.amberadsdk;

import android.os.Bundle;

/**
 * Base of the platform creators, with a bundle where a creator leaves values for the rest of the
 * SDK (read through ModuleConfig).
 */
public abstract class AbstractAdPlatformCreator implements IAdPlatformCreator {
    /**
     * One bundle per creator, made with it and never replaced; callers write into the instance
     * returned.
     */
    private final Bundle mConfigBundle = new Bundle();

    public Bundle getConfigBundle() {
        return mConfigBundle;
    }
}
