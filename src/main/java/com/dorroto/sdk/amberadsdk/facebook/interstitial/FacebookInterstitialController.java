/*
 * Validates an interstitial request and starts a FacebookInterstitialAd for it, with no size check
 * unlike the banner path. An empty placement id fails at once through the listener adapter, test
 * mode prefixes the id, and the new ad gets the controller's unique id before it loads.
 */
package com.dorroto.sdk.amberadsdk.facebook.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AbsInterstitialController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class FacebookInterstitialController extends AbsInterstitialController {

    public FacebookInterstitialController(Context context, int adStep, int adLoadMethod, String amberAppId, String amberPlacementId,
                                          String sdkAppId, String sdkPlacementId, IInterstitialAdListener listener) {
        super(context, adStep, adLoadMethod, 50001, amberAppId, amberPlacementId,
                sdkAppId, sdkPlacementId, listener);
    }

    @Override
    public void loadAd() {
        // TextUtils.isEmpty treats null and "" alike, so both fail here before any SDK object is
        // created.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("facebook placementId is null");
            mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
            return;
        }

        String placementId = mSdkPlacementId;
        if (AmberAdSdk.getInstance().isTestAd()) {
            placementId = "IMG_16_9_APP_INSTALL#" + mSdkPlacementId;
        }

        // The ad reports to mAdListenerAdapter, the same adapter used for the early failure above,
        // not to the caller's listener directly.
        FacebookInterstitialAd facebookInterstitialAd = new FacebookInterstitialAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId, mAmberPlacementId,
                mSdkAppId, placementId, mAdListenerAdapter, mActivityContext);
        facebookInterstitialAd.setUniqueId(getUniqueId());
        facebookInterstitialAd.loadAd();
    }
}
