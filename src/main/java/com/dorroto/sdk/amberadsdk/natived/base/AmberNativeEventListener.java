/*
 * Callbacks for a native placement: the chain-start call hands over the manager, ad events hand
 * over the AmberNativeAd, and a failure gives only a message.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;

/**
 * The app's listener of a native placement.
 */
public interface AmberNativeEventListener {
    void onNativeAdChainBeginRun(IAmberNativeManager manager);

    void onNativeAdRequest(AmberNativeAd ad);

    void onNativeAdLoaded(AmberNativeAd ad);

    void onNativeAdImpression(AmberNativeAd ad);

    void onNativeAdClick(AmberNativeAd ad);

    void onNativeAdFailed(String errorMsg);
}
