/*
 * Wraps a Facebook InterstitialAd for the framework: the constructor creates it and registers a
 * listener, loadAd requests it, showAd displays it and destroyAd releases it. Load success and
 * error are reported once, guarded by hasCallback; clicks reach both listeners, the SDK impression
 * counts as the ad being shown, and dismissal reports a close. The analytics adapter hears only of
 * load errors.
 */
package com.dorroto.sdk.amberadsdk.facebook.interstitial;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.ref.WeakReference;

class FacebookInterstitialAd extends AmberInterstitialAdImpl {

    private InterstitialAd interstitialAd;

    private static final String TAG = "FacebookInterstitialAd：";

    public FacebookInterstitialAd(Context context, int adStep, int adLoadMethod, String amberAppId, String amberPlacementId,
                                  String sdkAppId, String sdkPlacementId,
                                  IInterstitialAdListener listener, WeakReference<Context> activityContext) {
        super(context, adStep, adLoadMethod, 50001, amberAppId, amberPlacementId,
                sdkAppId, sdkPlacementId, listener, activityContext);
        // Runs in the constructor, so interstitialAd is non-null for loadAd, showAd and isAdLoad.
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        interstitialAd = new InterstitialAd(mContext, mSdkPlacementId);
        AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the first load outcome is reported; any error or load callback after
                // hasCallback is set is dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadFailure(com.dorroto.sdk.amberadsdk.ad.error.AdError.create(FacebookInterstitialAd.this,
                            adError.getErrorCode(), adError.getErrorMessage()));
                    mAnalyticsAdapter.sendAdError(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadSuccess(FacebookInterstitialAd.this);
                    mAdTrackListener.onAdLoadSuccess(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                mAdListener.onAdClick(FacebookInterstitialAd.this);
                mAdTrackListener.onAdClick(FacebookInterstitialAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The impression callback stands for the show event, since onInterstitialDisplayed
                // below does nothing.
                mAdListener.onAdShow(FacebookInterstitialAd.this);
                mAdTrackListener.onAdImpression(FacebookInterstitialAd.this);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                mAdListener.onAdClosed(FacebookInterstitialAd.this);
            }
        });
    }

    @Override
    public void loadAd() {
        AmberAdLog.v(TAG + "loadAd");
        interstitialAd.loadAd();
        mAdListener.onAdRequest(this);
        mAdTrackListener.onAdRequest(this);
    }

    @Override
    public void showAd() {
        AmberAdLog.v(TAG + "showAd");
        // Readiness is not checked here; isAdLoad reports it straight from the SDK object.
        interstitialAd.show();
    }

    @Override
    public boolean isAdLoad() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    protected void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // With the empty listener in place, SDK callbacks that arrive after destroy, such as a
        // late dismissal, reach no caller.
        mAdListener = AmberInterstitialAd.EMPTY_LISTENER;
        notifyAdDestroy();
    }
}
