/*
 * Validates IDs and starts a new AdMobNativeAd for each loadAd call. In test mode, fixed test IDs
 * replace the configured SDK IDs. An empty SDK placement ID or Amber placement ID is reported as a
 * failure through the listener adapter before any ad is built.
 */
package com.dorroto.sdk.amberadsdk.admob.native_;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.options.NativeAdOptions;
import com.dorroto.sdk.amberadsdk.natived.base.AbsNativeController;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class AdMobNativeController extends AbsNativeController {
    public AdMobNativeController(Context context, int adstep, int adLoadMethod, String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId, AmberViewBinder viewBinder, INativeAdListener listener) {
        super(context, adstep, adLoadMethod, 50002, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId, viewBinder, listener);
    }

    @Override
    public void loadAd() {
        String sdkAppId = this.mSdkAppId;
        String sdkPlacementId = this.mSdkPlacementId;
        // Only the SDK IDs are swapped; the Amber app and placement IDs stay as configured.
        if (AmberAdSdk.getInstance().isTestAd()) {
            sdkAppId = "ca-app-pub-3940256099942544";
            sdkPlacementId = "ca-app-pub-3940256099942544/2247696110";
        }
        // In test mode the placement ID is always non-empty, so this check can fail only with
        // configured IDs.
        if (TextUtils.isEmpty(sdkPlacementId)) {
            AmberAdLog.w("admob native placementId is null");
            this.mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }

        if (TextUtils.isEmpty(this.mAmberPlacementId)) {
            AmberAdLog.w("admob adUnitId is null");
            this.mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "adUnitId is null"));
            return;
        }

        // The ad is not kept here; its constructor builds the loader, and results reach the caller
        // through mAdListenerAdapter.
        AdMobNativeAd admobNativeAd = new AdMobNativeAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId, mAmberPlacementId, sdkAppId, sdkPlacementId, mViewBinder, mAdListenerAdapter, mActivityContext, (NativeAdOptions) mAdOptions);
        // The unique ID is set before loadAd, so it is already in place when the request events
        // fire.
        admobNativeAd.setUniqueId(getUniqueId());
        admobNativeAd.loadAd();
    }
}
