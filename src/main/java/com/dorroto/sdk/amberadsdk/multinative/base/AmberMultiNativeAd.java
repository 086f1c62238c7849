package com.dorroto.sdk.amberadsdk.multinative.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IMultiAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;

/**
 * A mixed placement's ad: wraps one inner ad, native, banner or interstitial.
 */
public abstract class AmberMultiNativeAd extends AbstractAd implements IMultiAd {
    /**
     * Fixed at construction and returned as is by getBannerSize, whatever the inner ad's type.
     */
    protected final int bannerSize;

    public AmberMultiNativeAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            int bannerSize) {
        // 5 is the mixed placement's ad type, as 1 is native and 3 interstitial in the SDK's
        // managers.
        super(context, adStep, adLoadMethod, 5, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        this.bannerSize = bannerSize;
    }

    @Override
    public int getBannerSize() {
        return bannerSize;
    }

    public abstract boolean isNative();

    public abstract boolean isBanner();

    public abstract boolean isInterstitial();

    /**
     * True for a stand-in whose inner ad can be of any type.
     */
    public abstract boolean isCombine();

    /**
     * True while there is no inner ad.
     */
    public abstract boolean isEmpty();

    /**
     * The inner ad when it is native, else null; likewise for the banner and interstitial getters.
     */
    public abstract AmberNativeAd getAmberNativeAd();

    public abstract AmberBannerAd getAmberBannerAd();

    public abstract AmberInterstitialAd getAmberInterstitialAd();

    /**
     * The inner ad whatever its type; unlike the typed getters, it never filters by type.
     */
    public abstract IAd getInnerAd();
}
