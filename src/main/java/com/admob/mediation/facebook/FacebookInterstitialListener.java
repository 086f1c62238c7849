/*
 * Translates Facebook interstitial events into AdMob custom-event interstitial callbacks. Loads
 * and failures are relayed, with the error code converted. A click becomes clicked plus
 * left-application, display becomes opened and dismissal becomes closed. Each relay is skipped
 * when the listener is null, and impressions are not forwarded.
 */
package com.admob.mediation.facebook;

import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * A {@link InterstitialAdListener} used to receive notifications about interstitial ad being loaded,
 * clicked, shown, dismissed, or if there is any error loading the ad.
 */
class FacebookInterstitialListener implements InterstitialAdListener {
    private CustomEventInterstitialListener mListener;

    public FacebookInterstitialListener(CustomEventInterstitialListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // An empty message is not logged, but the failure is still reported.
        String errorMessage = error.getErrorMessage();
        if (!TextUtils.isEmpty(errorMessage)) {
            MediationLog.w(errorMessage);
        }

        if (mListener != null) {
            mListener.onAdFailedToLoad(Util.convertErrorCode(error));
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (mListener != null) {
            // Unlike the banner listener, no opened event is sent here, because
            // onInterstitialDisplayed reports that.
            mListener.onAdClicked();
            mListener.onAdLeftApplication();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (mListener != null) {
            mListener.onAdOpened();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Sent when the user dismisses the displayed interstitial.
        if (mListener != null) {
            mListener.onAdClosed();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // No op.
    }
}
