/*
 * Starts an AdMob reward video load by choosing the app and placement ids, using fixed ids instead
 * when the SDK is in test mode. An empty placement is rejected with a load failure. Otherwise it
 * builds a fresh AdMobRewardVideoAd that reports through the controller's listener adapter.
 */
package com.dorroto.sdk.amberadsdk.admob.reward_video;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.reward.video.base.AbsRewardVideoController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

/**
 * AdMob RewardVideoController
 */
public class AdMobRewardVideoController extends AbsRewardVideoController {
    public AdMobRewardVideoController(Context context, int adStep, int adLoadMethod, String amberAppId, String amberPlacementId, String adAppId, String placementId, IRewardVideoAdListener listener) {
        super(context, adStep, adLoadMethod, 50002, amberAppId, amberPlacementId, adAppId, placementId, listener);
    }

    @Override
    public void loadAd() {
        String sdkAppId = mSdkAppId;
        String placementId = mSdkPlacementId;
        // In test mode the configured ids are ignored in favor of the fixed ones below.
        if (AmberAdSdk.getInstance().isTestAd()) {
            sdkAppId = "ca-app-pub-3940256099942544";
            placementId = "ca-app-pub-3940256099942544/5224354917";
        }
        // Checked after the test substitution, so test mode never fails here; a null or empty
        // placement fails without creating an ad.
        if (TextUtils.isEmpty(placementId)) {
            AmberAdLog.w("admob placementId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }
        AdMobRewardVideoAd rewardVideoAd =
                new AdMobRewardVideoAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId,
                        mAmberPlacementId, sdkAppId, placementId, mAdListenerAdapter, mActivityContext);
        // Each call builds a new ad object and tags it with the controller's unique id before its
        // load starts.
        rewardVideoAd.setUniqueId(getUniqueId());
        rewardVideoAd.loadAd();
    }
}
