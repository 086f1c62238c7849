package com.dorroto.sdk.amberadsdk.manager;

import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;

/**
 * Implemented by AmberNativeManagerImpl; native listeners receive it when the ad chain starts.
 */
public interface IAmberNativeManager extends IAdSpace {
    void requestAd();

    /**
     * Fills the container with a placeholder sized like the coming ad.
     */
    void addSpaceViewToAdLayout(ViewGroup adContainer);
}
