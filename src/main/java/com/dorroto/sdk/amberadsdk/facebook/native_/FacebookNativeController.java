/*
 * Checks the two placement ids and starts one Facebook native ad load for each loadAd call. It
 * passes the listener adapter and activity context to a new FacebookNativeAd, which reports its
 * own results.
 */
package com.dorroto.sdk.amberadsdk.facebook.native_;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.base.AbsNativeController;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class FacebookNativeController extends AbsNativeController {

    public FacebookNativeController(Context context, int adStep, int adMethod,
                                    String amberAppId, String amberPlacementId, String platformAppId,
                                    String sdkPlacementId, AmberViewBinder viewBinder,
                                    INativeAdListener listener) {
        super(context, adStep, adMethod, 50001, amberAppId, amberPlacementId, platformAppId, sdkPlacementId,
                viewBinder, listener);

    }

    @Override
    public void loadAd() {
        // Both ids are required; a missing one is reported as a failure through the listener
        // adapter, and no ad is built.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("facebook native placementId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }

        if (TextUtils.isEmpty(mAmberPlacementId)) {
            AmberAdLog.w("facebook adUnitId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "adUnitId is null"));
            return;
        }

        String sdkPlacementId = mSdkPlacementId;

        // In test mode, a fixed prefix is added to the Facebook placement id passed to the ad;
        // mSdkPlacementId itself is left unchanged.
        if (AmberAdSdk.getInstance().isTestAd()) {
            sdkPlacementId = "IMG_16_9_APP_INSTALL#" + mSdkPlacementId;
        }

        FacebookNativeAd facebookNativeAd = new FacebookNativeAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId,
                mAmberPlacementId, mSdkAppId, sdkPlacementId, mViewBinder, mAdListenerAdapter, mActivityContext);
        // The controller's unique id is copied onto the ad before loading starts.
        facebookNativeAd.setUniqueId(getUniqueId());
        // The controller keeps no reference to the ad; the ad reaches callers only through the
        // listener adapter's callbacks.
        facebookNativeAd.loadAd();
    }
}
