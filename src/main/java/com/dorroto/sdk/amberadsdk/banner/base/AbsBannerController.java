/*
 * Base of banner controllers. It passes 2 as the ad type to the shared controller base and keeps
 * the banner size for subclasses. Its listener adapter is the base's source delegate, so banners
 * report their events through that delegate.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.AbstractAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;

public abstract class AbsBannerController extends AbstractAdController {
    protected final int bannerSize;
    /**
     * The listener the banners report to.
     */
    protected final IBannerAdListener mAdListenerAdapter;

    public AbsBannerController(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            int bannerSize, IBannerAdListener adListener) {
        super(context, adStep, adLoadMethod, 2, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId, adListener);
        this.bannerSize = bannerSize;
        mAdListenerAdapter = mSrcAdListenerDelegate;
    }
}
