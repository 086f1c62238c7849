/*
 * Callbacks for a mixed placement: the chain-start call hands over the manager, ad events hand
 * over the wrapped AmberMultiNativeAd, and a failure gives only a message.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;

/**
 * The app's listener of a mixed placement.
 */
public interface AmberMultiNativeAdListener {
    void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager manager);

    void onAdRequest(AmberMultiNativeAd ad);

    void onAdLoaded(AmberMultiNativeAd ad);

    void onAdImpression(AmberMultiNativeAd ad);

    void onAdClick(AmberMultiNativeAd ad);

    void onAdClose(AmberMultiNativeAd ad);

    void onAdFailed(String errorMsg);
}
