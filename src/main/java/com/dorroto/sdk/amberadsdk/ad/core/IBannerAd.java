package com.dorroto.sdk.amberadsdk.ad.core;

import com.dorroto.sdk.amberadsdk.ad.core.extra.IViewAd;

/**
 * Its size codes are the same as BannerAdConfig.bannerSize.
 */
public interface IBannerAd extends IViewAd {
    /**
     * 1001: 50 dp (adaptive on AdMob), 1003: 300x250.
     */
    int getBannerSize();
}
