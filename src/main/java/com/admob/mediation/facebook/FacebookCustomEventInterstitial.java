/*
 * Requests, shows and destroys a Facebook interstitial for an AdMob custom event. A request is
 * first checked with Util.isValidRequestParameter and fails early if invalid. Otherwise
 * FacebookInitializer is asked to initialize with the server parameter. Only when that succeeds
 * does createAndLoadInterstitial build the InterstitialAd, using the server parameter as its
 * placement ID. It then attaches a FacebookInterstitialListener and starts loading. The field
 * mInterstitialAd is therefore set only after initialization succeeds, and showInterstitial and
 * onDestroy both act on it.
 */
package com.admob.mediation.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * A Facebook implementation of {@link CustomEventInterstitial}.
 */
final class FacebookCustomEventInterstitial implements CustomEventInterstitial {
    /**
     * Stays null until initialization succeeds and createAndLoadInterstitial runs, which is why
     * onDestroy checks it.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void requestInterstitialAd(final Context context,
            final CustomEventInterstitialListener listener, final String serverParameter,
            final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {
        // An invalid request reports ERROR_CODE_INVALID_REQUEST and returns without starting
        // initialization.
        if (!Util.isValidRequestParameter(context, serverParameter)) {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        // The context, parameter, request and listener are final so this callback can use them
        // whenever initialization finishes.
        FacebookInitializer.getInstance().initialize(context, serverParameter,
                new FacebookInitializer.Listener() {
                    @Override
                    public void onInitializeSuccess() {
                        createAndLoadInterstitial(context, serverParameter, mediationAdRequest,
                                listener);
                    }

                    @Override
                    public void onInitializeError(String error) {
                        // Any initialization failure is reported as ERROR_CODE_INTERNAL_ERROR,
                        // whatever the error text says.
                        MediationLog.w("Failed to load ad from Facebook: " + error);
                        if (listener != null) {
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }
                });
    }

    @Override
    public void showInterstitial() {
        // If the ad has not finished loading, this call does nothing and nothing is reported.
        if (mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    @Override
    public void onPause() {
        // No op.
    }

    @Override
    public void onResume() {
        // No op.
    }

    private void createAndLoadInterstitial(final Context context, final String serverParameter,
            final MediationAdRequest mediationAdRequest,
            final CustomEventInterstitialListener listener) {
        mInterstitialAd = new InterstitialAd(context, serverParameter);
        // The listener is attached before loadAd so that load results reach AdMob.
        mInterstitialAd.setAdListener(new FacebookInterstitialListener(listener));
        Util.buildAdRequest(mediationAdRequest);
        mInterstitialAd.loadAd();
    }
}
