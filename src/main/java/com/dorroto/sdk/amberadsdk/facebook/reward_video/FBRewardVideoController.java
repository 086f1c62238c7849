/*
 * Loads a rewarded video for one placement on platform id 50001 by creating an `FBRewardVideoAd`
 * and starting it. `loadAd` reports an empty placement id through the listener adapter without
 * making a request. In test mode it adds a fixed prefix to the id before the ad object is built.
 */
package com.dorroto.sdk.amberadsdk.facebook.reward_video;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.reward.video.base.AbsRewardVideoController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class FBRewardVideoController extends AbsRewardVideoController {

    public FBRewardVideoController(Context context, int adStep, int adLoadMethod, String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
                                   IRewardVideoAdListener listener) {
        // The platform id 50001 is fixed here and handed to the base class, so callers cannot pick
        // another platform through this constructor.
        super(context, adStep, adLoadMethod, 50001, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId, listener);
    }

    @Override
    public void loadAd() {
        // An empty or null placement id fails at once through `mAdListenerAdapter` and returns, so
        // no ad object is ever created for it.
        if (TextUtils.isEmpty(getSdkPlacementId())) {
            AmberAdLog.w("Facebook placementId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }

        String sdkPlacementId = getSdkPlacementId();

        // Test mode: prefix the placement id with the test ad type
        if (AmberAdSdk.getInstance().isTestAd()) {
            sdkPlacementId = "VID_HD_9_16_39S_APP_INSTALL#" + sdkPlacementId;
        }

        // Each call builds a fresh ad object. Passing `mAdListenerAdapter` routes that ad's load
        // and show callbacks back through this controller's listener.
        FBRewardVideoAd rewardVideoAd = new FBRewardVideoAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId, mAmberPlacementId,
                getSdkAppId(), sdkPlacementId, mAdListenerAdapter, mActivityContext);
        // The unique id is copied before `loadAd`, so it is already set on the ad when its load
        // starts.
        rewardVideoAd.setUniqueId(getUniqueId());
        rewardVideoAd.loadAd();
    }
}
