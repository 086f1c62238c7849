/*
 * Starts AdMob banner loads. Each loadAd call picks the app and placement ids and rejects an empty
 * placement with a failure callback. Otherwise it builds a new AdMobBannerAd that reports through
 * the controller's listener adapter, then starts its load.
 */
package com.dorroto.sdk.amberadsdk.admob.banner;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AbsBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class AdMobBannerController extends AbsBannerController {

  public AdMobBannerController(Context context,
                               int adStep,
                               int adLoadMethod,
                               String amberAppId,
                               String amberPlacementId,
                               String sdkAppId,
                               String sdkPlacementId,
                               int bannerSize,
                               IBannerAdListener adListener) {
    super(context, adStep, adLoadMethod, 50002, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId, bannerSize, adListener);
  }

  @Override
  public void loadAd() {
    String appId = mSdkAppId;
    String placementId = mSdkPlacementId;
    // Test-ad mode replaces the configured ids with fixed test ids before the empty check runs.
    if (AmberAdSdk.getInstance().isTestAd()){
      appId = "ca-app-pub-3940256099942544";
      placementId = "ca-app-pub-3940256099942544/6300978111";
    }
    if (TextUtils.isEmpty(placementId)) {
      AmberAdLog.w("admob placementId is null");
      mAdListenerAdapter.onAdLoadFailure(AdError.create(this, "placementId is null"));
      return;
    }
    AdMobBannerAd admobBannerAd = new AdMobBannerAd(mContext, mAdStep, mAdLoadMethod, mAmberAppId, mAmberPlacementId, appId, placementId, bannerSize, mActivityContext, mAdListenerAdapter);
    // The id is copied before loadAd, so it is already set on the ad when the request callback
    // fires.
    admobBannerAd.setUniqueId(getUniqueId());
    admobBannerAd.loadAd();
  }
}
