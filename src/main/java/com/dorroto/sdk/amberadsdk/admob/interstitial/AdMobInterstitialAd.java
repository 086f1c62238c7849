/*
 * Wraps a Google Mobile Ads InterstitialAd behind the SDK's interstitial base class. The
 * constructor takes an Activity from the weak reference when it holds one, then calls initAd to
 * build the Google ad object and attach its paid-event and lifecycle listeners. loadAd builds the
 * request and reports it to mAdListener and mAdTrackListener, and showAd presents the loaded ad.
 * Whichever load outcome arrives first sets the inherited hasCallback flag, so later load events
 * are dropped, while open, close, click and leave-application events are passed on as they arrive.
 */
package com.dorroto.sdk.amberadsdk.admob.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.admob.Utils;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.privacy.AdPrivacyChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.lang.ref.WeakReference;

class AdMobInterstitialAd extends AmberInterstitialAdImpl {

    private static final String TAG = "AdmobInterstitialAd：";

    private Activity activity;
    private InterstitialAd mInterstitialAd;

    public AdMobInterstitialAd(Context context, int adStep, int adLoadMethod, String amberAppId,
                               String amberPlacementId, String sdkAppId, String sdkPlacementId,
                               IInterstitialAdListener adListener,
                               WeakReference<Context> weakReference) {
        super(context, adStep, adLoadMethod, 50002, amberAppId, amberPlacementId,
                sdkAppId, sdkPlacementId, adListener, weakReference);
        // When the weak reference holds an Activity, initAd uses it in place of mContext as the
        // ad's context; otherwise activity stays null.
        if (weakReference.get() instanceof Activity) {
            activity = (Activity) weakReference.get();
        }
        // initAd runs in the constructor, so mInterstitialAd exists before any loadAd, showAd or
        // isAdLoad call can reach it.
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        mInterstitialAd = new InterstitialAd(activity == null ? mContext : activity);
        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Every paid event is handed to Utils together with this wrapper, so the value is
                // attributed to this placement.
                Utils.sendUserAdValue(AdMobInterstitialAd.this, adValue);
            }
        });
        // The unit id is the placement id passed in, which the controller swaps for its test id in
        // test mode.
        mInterstitialAd.setAdUnitId(mSdkPlacementId);
        AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // hasCallback is shared by both load outcomes, so only the first of loaded or
                // failed reaches the listeners.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadSuccess(AdMobInterstitialAd.this);
                    mAdTrackListener.onAdLoadSuccess(AdMobInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadFailure(
                            AdError.create(AdMobInterstitialAd.this, adError.getCode(), adError.getMessage()));
                    // The error code goes to analytics as a string, e.g. code 3 is sent as "3".
                    mAnalyticsAdapter.sendAdError(String.valueOf(adError.getCode()));
                }

            }

            @Override
            public void onAdOpened() {
                mAdListener.onAdShow(AdMobInterstitialAd.this);
                mAdTrackListener.onAdImpression(AdMobInterstitialAd.this);
            }

            @Override
            public void onAdClosed() {
                mAdListener.onAdClosed(AdMobInterstitialAd.this);
            }

            @Override
            public void onAdClicked() {
                mAdTrackListener.onAdClick(AdMobInterstitialAd.this);
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is reported to mAdListener as a click, while onAdClicked
                // reports only to the track listener.
                mAdListener.onAdClick(AdMobInterstitialAd.this);
            }

        });
    }

    @Override
    public void loadAd() {
        AmberAdLog.v(TAG + "loadAd");
        AdRequest adRequest;
        // Without consent to data collection, "npa" set to "1" is attached as AdMob network extras
        // to ask for non-personalized ads.
        if (!AdPrivacyChecker.isAgreeAuthorizeDataCollection(mContext)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        mInterstitialAd.loadAd(adRequest);
        // The request is reported to both listeners after the Google load has been started.
        mAdListener.onAdRequest(this);
        mAdTrackListener.onAdRequest(this);
    }

    @Override
    public void showAd() {
        AmberAdLog.v(TAG + "showAd");
        mInterstitialAd.show();
    }

    @Override
    protected void destroyAd() {
        // Swapping in EMPTY_LISTENER keeps later Google callbacks from reaching the caller's
        // listener after destruction.
        mAdListener = EMPTY_LISTENER;
        notifyAdDestroy();
    }

    @Override
    public boolean isAdLoad() {
        // Reads the Google object's own loaded state, not hasCallback.
        return mInterstitialAd.isLoaded();
    }
}
