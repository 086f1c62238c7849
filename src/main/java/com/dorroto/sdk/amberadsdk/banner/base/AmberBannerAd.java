/*
 * Abstract banner ad that fixes the ad type to 2 when it hands its identifiers to the shared ad
 * base; AmberBannerAdImpl builds the platform banners on top of it.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.IBannerAd;

/**
 * The banner ad the app receives; getAdView(parent) gives its view.
 */
public abstract class AmberBannerAd extends AbstractAd implements IBannerAd {

    public AmberBannerAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId) {
        super(context, adStep, adLoadMethod, 2, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
    }
}
