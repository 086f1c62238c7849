/*
 * Checks the AdMob ids and creates a fresh AdMobInterstitialAd for each load request. In test mode
 * both ids are replaced with fixed test ids. An empty placement id fails at once through
 * mAdListenerAdapter, and no ad is created. Otherwise the new ad receives the shared listener
 * adapter, the activity reference and the controller's unique id, and then starts loading.
 */
package com.dorroto.sdk.amberadsdk.admob.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AbsInterstitialController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class AdMobInterstitialController extends AbsInterstitialController {

    public AdMobInterstitialController(
            Context context,
            int adStep,
            int adLoadMethod,
            String amberAppId,
            String amberPlacementId,
            String sdkAppId,
            String sdkPlacementId,
            IInterstitialAdListener adListener) {
        super(context, adStep, adLoadMethod, 50002, amberAppId,
                amberPlacementId, sdkAppId, sdkPlacementId, adListener);
    }

    @Override
    public void loadAd() {
        // Local copies let the test-mode override leave the stored fields unchanged.
        String sdkAppId = mSdkAppId;
        String sdkSpaceId = mSdkPlacementId;
        // In test mode use AdMob's test ids
        if (AmberAdSdk.getInstance().isTestAd()) {
            sdkAppId = "ca-app-pub-3940256099942544";
            sdkSpaceId = "ca-app-pub-3940256099942544/1033173712";
        }
        // This check runs after the override, so in test mode it cannot fail.
        if (TextUtils.isEmpty(sdkSpaceId)) {
            AmberAdLog.w("admob placementId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }
        AdMobInterstitialAd interstitialAd = new AdMobInterstitialAd(
                mContext,
                mAdStep,
                mAdLoadMethod,
                mAmberAppId,
                mAmberPlacementId,
                sdkAppId,
                sdkSpaceId,
                mAdListenerAdapter,
                mActivityContext);
        // The unique id is set before loadAd so that the ad already carries it when loading
        // starts.
        interstitialAd.setUniqueId(getUniqueId());
        interstitialAd.loadAd();
    }

}
