package com.dorroto.sdk.amberadsdk.module;

import com.dorroto.sdk.amberadsdk.AbstractAdPlatformCreator;
import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.IAdPlatformCreator;

/**
 * Facts about the SDK and its platform modules.
 */
public class ModuleConfig {
    /**
     * Built eagerly and holds no state, so every caller shares one instance.
     */
    private static final ModuleConfig sInstance = new ModuleConfig();

    /**
     * Version code of the SDK; the platform modules ship with it, so it is the highest one.
     */
    private static final int SDK_VERSION_CODE = 1;
    private static final int ADMOB_PLATFORM_ID = 50002;
    /**
     * Key under which AdMobAdPlatformCreator puts the adaptive banner height in its config bundle.
     */
    private static final String KEY_ADMOB_ADAPTIVE_AD_SIZE_HEIGHT = "key_admob_adaptive_ad_size_height";

    private ModuleConfig() {
    }

    public static ModuleConfig getInstance() {
        return sInstance;
    }

    /**
     * Given as text, e.g. "1" for version code 1.
     */
    public String getMaxVersionCodeStr() {
        return String.valueOf(SDK_VERSION_CODE);
    }

    /**
     * Height in px of an AdMob adaptive banner, as the AdMob creator of the SDK's config measured
     * it; 0 before init or without AdMob.
     */
    public int getAdMobAdaptiveAdSizeHeight() {
        AmberAdSdk.InitialConfig initialConfig = AmberAdSdk.getInstance().getInitialConfig();
        IAdPlatformCreator creator = initialConfig == null ? null
                : initialConfig.getAdPlatformCreator(ADMOB_PLATFORM_ID);
        // instanceof also rejects a null creator, so a config without an AdMob creator falls
        // through to 0.
        if (creator instanceof AbstractAdPlatformCreator) {
            // A missing key also reads as 0, so 0 means no height is known, not a measured height.
            return ((AbstractAdPlatformCreator) creator).getConfigBundle()
                    .getInt(KEY_ADMOB_ADAPTIVE_AD_SIZE_HEIGHT, 0);
        }
        return 0;
    }
}
