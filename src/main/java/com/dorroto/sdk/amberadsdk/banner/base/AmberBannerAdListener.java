/*
 * Callbacks an app implements to follow a banner placement, from the start of the chain through
 * request, load, impression, click and close, with errors given as a message.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;

/**
 * The app's listener of a banner placement.
 */
public interface AmberBannerAdListener {
    void onBannerAdChainBeginRun(IAmberBannerManager manager);

    void onAdRequest(AmberBannerAd ad);

    void onAdLoaded(AmberBannerAd ad);

    void onLoggingImpression(AmberBannerAd ad);

    void onAdClicked(AmberBannerAd ad);

    void onAdClose(AmberBannerAd ad);

    void onError(String errorMsg);
}
