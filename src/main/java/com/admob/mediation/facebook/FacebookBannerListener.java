/*
 * Relays Facebook banner callbacks to an AdMob custom-event banner listener. A load hands back the
 * stored view, an error is passed on as a converted error code, and a click is reported as three
 * events. Each relay is skipped when the listener is null.
 */
package com.admob.mediation.facebook;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * A {@link AdListener} used to receive notifications about banner ad loading.
 */
class FacebookBannerListener implements AdListener {
    /**
     * The view reported to AdMob on load. FacebookCustomEventBanner passes its RelativeLayout
     * wrapper here, not the Facebook AdView itself.
     */
    private View mAdView;
    private CustomEventBannerListener mListener;

    public FacebookBannerListener(View adView, CustomEventBannerListener listener) {
        mAdView = adView;
        mListener = listener;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (mListener != null) {
            mListener.onAdLoaded(mAdView);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The message is logged only when it is non-empty, but the failure is always reported.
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
            // One Facebook click becomes clicked, opened and left-application, in that order.
            mListener.onAdClicked();
            mListener.onAdOpened();
            mListener.onAdLeftApplication();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // No op.
    }
}
