/*
 * Wraps one AdMob AdView as an SDK banner ad. The constructor builds the view through initAd,
 * loadAd sends a request with or without personalization, and AdMob callbacks are relayed to the
 * app listener and the tracking listener. Only the first load result reaches the listeners, and
 * paid events go to Utils.sendUserAdValue.
 */
package com.dorroto.sdk.amberadsdk.admob.banner;

import android.content.Context;
import android.os.Bundle;

import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.admob.Utils;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.privacy.AdPrivacyChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.lang.ref.WeakReference;

class AdMobBannerAd extends AmberBannerAdImpl {
  private final String TAG = AdMobBannerAd.class.getSimpleName();

  /**
   * Created in initAd, and handed to the base class through setAdView only after a successful
   * load.
   */
  private AdView adView;

  protected AdMobBannerAd(Context context,
                          int adStep,
                          int adLoadMethod,
                          String amberAppId,
                          String amberPlacementId,
                          String sdkAppId,
                          String sdkPlacementId,
                          int bannerSize,
                          WeakReference<Context> activityContext,
                          IBannerAdListener adListener) {
    super(context, adStep, adLoadMethod, 50002, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId, bannerSize, activityContext, adListener);
    // initAd runs during construction, so adView exists before loadAd can be called.
    initAd();
  }

  @Override
  protected void initAd() {
    AmberAdLog.v(TAG + " initAd");
    // Destroys any previous view so that a repeated initAd does not keep two AdViews alive.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }

    AdSize adSize;
    // Size 1003 selects the fixed medium rectangle; every other value uses the adaptive
    // width-based size.
    if (bannerSize == 1003) {
      adSize = AdSize.MEDIUM_RECTANGLE;
    } else {
      adSize = Utils.getAdaptiveAdSize(mContext);
    }
    adView = new AdView(mContext);
    adView.setOnPaidEventListener(new OnPaidEventListener() {
      @Override
      public void onPaidEvent(AdValue adValue) {
        Utils.sendUserAdValue(AdMobBannerAd.this, adValue);
      }
    });
    adView.setAdSize(adSize);
    adView.setAdUnitId(mSdkPlacementId);
    AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);

    adView.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {
        // The hasCallback guard lets only the first of success or failure reach the listeners;
        // later AdMob load events for this view are ignored.
        if (!hasCallback) {
          hasCallback = true;
          setAdView(adView);
          mAdListener.onAdLoadSuccess(AdMobBannerAd.this);
          mAdTrackListener.onAdLoadSuccess(AdMobBannerAd.this);
        }
      }

      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        if (!hasCallback) {
          hasCallback = true;
          // A failure goes to the app listener and its error code to analytics, but the tracking
          // listener is not told.
          mAdListener.onAdLoadFailure(AdError.create(AdMobBannerAd.this, adError.getCode(), adError.getMessage()));
          //上报加载失败的错误码
          mAnalyticsAdapter.sendAdError(String.valueOf(adError.getCode()));
        }
      }

      @Override
      public void onAdOpened() {
        // An opened ad is reported to the app listener as a click, while the tracking click comes
        // from onAdLeftApplication.
        mAdListener.onAdClick(AdMobBannerAd.this);
      }

      @Override
      public void onAdClicked() {
      }

      @Override
      public void onAdLeftApplication() {
        mAdTrackListener.onAdClick(AdMobBannerAd.this);
      }

      @Override
      public void onAdClosed() {
        mAdListener.onAdClosed(AdMobBannerAd.this);
      }

      @Override
      public void onAdImpression() {
      }
    });
  }

  @Override
  protected void loadAd() {
    AmberAdLog.v(TAG + " loadAd");
    AdRequest adRequest;
    // Without consent to data collection, the request carries the npa extra set to 1, which asks
    // AdMob for non-personalized ads.
    if (!AdPrivacyChecker.isAgreeAuthorizeDataCollection(mContext)) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      adRequest = new AdRequest.Builder()
          .addNetworkExtrasBundle(AdMobAdapter.class, extras)
          .build();
    } else {
      adRequest = new AdRequest.Builder().build();
    }

    // The app listener hears of the request before the view loads, and the tracking listener hears
    // of it after.
    mAdListener.onAdRequest(this);
    adView.loadAd(adRequest);

    mAdTrackListener.onAdRequest(this);
  }

  @Override
  protected void destroyAd() {
    if (adView != null) {
      adView.destroy();
    }

    notifyAdDestroy();
  }

  @Override
  protected void onAdShowNotify() {
    mAdTrackListener.onAdImpression(this);
  }
}
