/*
 * Validates a banner request and starts a Facebook native-banner ad for it. An empty placement id
 * or any size other than 1001 fails at once through the listener adapter. In test mode the
 * placement id gets a prefix, then the ad object is created, given the controller's unique id and
 * loaded.
 */
package com.dorroto.sdk.amberadsdk.facebook.banner;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AbsBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class FacebookBannerController extends AbsBannerController {

    public FacebookBannerController(Context context, int adStep, int adLoadMethod, String amberAppId, String amberPlacementId,
                                    String sdkAppId, String sdkPlacementId, int bannerSize,
                                    IBannerAdListener listener) {
        super(context, adStep, adLoadMethod, 50001, amberAppId, amberPlacementId,
                sdkAppId, sdkPlacementId, bannerSize, listener);
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("facebook placementId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }

        // Only code 1001 passes; for example 1003 fails with "Do not support the bannerSize of
        // 1003 .".
        if (bannerSize != 1001) {
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, String.format("Do not support the bannerSize of %d .", bannerSize)));
            return;
        }

        String placementId = mSdkPlacementId;
        if (AmberAdSdk.getInstance().isTestAd()) {
            // The prefixed id goes only to the new ad object; mSdkPlacementId itself stays
            // unchanged.
            placementId = "IMG_16_9_APP_INSTALL#" + mSdkPlacementId;
        }

        FBNativeBannerAd fbNativeBannerAd = new FBNativeBannerAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId, mAmberPlacementId, mSdkAppId,
                placementId, bannerSize, mActivityContext, mAdListenerAdapter);
        // The unique id is copied before loadAd so it is already set when the request starts.
        fbNativeBannerAd.setUniqueId(getUniqueId());
        fbNativeBannerAd.loadAd();
    }
}
