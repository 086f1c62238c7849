package com.dorroto.sdk.amberadsdk.splash.base;

import android.app.Activity;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.ISplashAd;

/**
 * The splash ad the app receives; it is shown in the activity it was built with.
 */
public abstract class AmberSplashAd extends AbstractAd implements ISplashAd {
    protected final SplashParams mSplashParams;

    public AmberSplashAd(Activity activity, SplashParams splashParams, int adStep, int adLoadMethod,
            int adPlatformId, String amberAppId, String amberPlacementId, String sdkAppId,
            String sdkPlacementId) {
        // The activity is the ad's context; 6 is the splash ad type.
        super(activity, adStep, adLoadMethod, 6, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        // Kept by reference, so later changes to the params object show here.
        mSplashParams = splashParams;
    }
}
