package com.dorroto.sdk.amberadsdk;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.listener.OnPlatformInitListener;

/**
 * Plugin contract of one ad network. Implementations need a public no-arg constructor, since
 * AdPlatformCreatorsChecker makes them by reflection.
 */
public interface IAdPlatformCreator {
    /**
     * Key of the creator in InitialConfig, so one id holds one creator.
     */
    int getAdPlatformId();

    /**
     * initListener may be null; initSDK passes null.
     */
    void init(Context context, String sdkAppId, OnPlatformInitListener initListener);

    /**
     * Returns null for an ad type the platform does not serve.
     */
    IAdController createAdController(Context context, BaseAdConfig baseAdConfig);
}
