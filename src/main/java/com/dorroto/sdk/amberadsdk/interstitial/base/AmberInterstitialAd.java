/*
 * Abstract base of the interstitials handed to the app. It passes the same fixed 3 to AbstractAd
 * for every interstitial and declares the show and loaded check that each platform implements.
 * EMPTY_LISTENER is one shared listener with an empty body for each interstitial event.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.IInterstitialAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;

/**
 * The interstitial the app receives: showAd() opens it once isAdLoad() is true.
 */
public abstract class AmberInterstitialAd extends AbstractAd implements IInterstitialAd {
    /**
     * Takes the place of a destroyed ad's listener, so late callbacks reach no one.
     */
    public static final IInterstitialAdListener EMPTY_LISTENER = new IInterstitialAdListener<IInterstitialAd>() {
        @Override
        public void onAdRequest(IInterstitialAd ad) {
        }

        @Override
        public void onAdLoadSuccess(IInterstitialAd ad) {
        }

        @Override
        public void onAdLoadFailure(AdError error) {
        }

        @Override
        public void onAdClick(IInterstitialAd ad) {
        }

        @Override
        public void onAdShow(IInterstitialAd ad) {
        }

        @Override
        public void onAdClosed(IInterstitialAd ad) {
        }
    };

    public AmberInterstitialAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId) {
        super(context, adStep, adLoadMethod, 3, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
    }

    public abstract void showAd();

    /**
     * InterstitialCachePoolManager.takeCachedAd checks this before handing out a cached ad, so
     * while it is false the cached ad cannot be taken.
     */
    public abstract boolean isAdLoad();
}
