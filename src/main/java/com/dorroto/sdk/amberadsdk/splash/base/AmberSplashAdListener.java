/*
 * Callbacks for a splash placement: onAdTick gives the milliseconds left, ad events give the
 * AmberSplashAd, and onError gives only a message.
 */
package com.dorroto.sdk.amberadsdk.splash.base;

/**
 * The app's listener of a splash placement.
 */
public interface AmberSplashAdListener {
    void onAdTick(long millisUntilFinished);

    void onAdRequest(AmberSplashAd ad);

    void onSuccess(AmberSplashAd ad);

    void onAdClicked(AmberSplashAd ad);

    void onSplashDismiss(AmberSplashAd ad);

    void onAdExposure(AmberSplashAd ad);

    void onError(String errorMsg);
}
