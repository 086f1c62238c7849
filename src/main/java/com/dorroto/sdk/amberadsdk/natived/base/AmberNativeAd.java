/*
 * Fixes the ad type to 1, the native type, and hands every other identifier unchanged to
 * AbstractAd; AmberNativeAdImpl builds on it.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.INativeAd;

/**
 * The native ad the app receives; getAdView(parent) gives its rendered view.
 */
public abstract class AmberNativeAd extends AbstractAd implements INativeAd {

    public AmberNativeAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId) {
        // 1 is the native ad type.
        super(context, adStep, adLoadMethod, 1, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
    }
}
