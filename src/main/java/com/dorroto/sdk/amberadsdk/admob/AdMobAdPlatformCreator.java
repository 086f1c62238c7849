/*
 * Plugs AdMob into the SDK's platform factory. The constructor records the adaptive banner height,
 * init starts the Mobile Ads library and reports start, success or failure to the listener, and
 * createAdController turns a config into the matching AdMob controller. Callbacks carry the
 * platform id from getAdPlatformId. The isInit flag is the only state kept across calls, and once
 * it is set, later init calls return without doing anything.
 */
package com.dorroto.sdk.amberadsdk.admob;

import android.content.Context;

import com.renrafen.lib.config.GlobalConfig;
import com.dorroto.sdk.amberadsdk.AbstractAdPlatformCreator;
import com.dorroto.sdk.amberadsdk.BannerAdConfig;
import com.dorroto.sdk.amberadsdk.BaseAdConfig;
import com.dorroto.sdk.amberadsdk.NativeAdConfig;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.admob.banner.AdMobBannerController;
import com.dorroto.sdk.amberadsdk.admob.interstitial.AdMobInterstitialController;
import com.dorroto.sdk.amberadsdk.admob.native_.AdMobNativeController;
import com.dorroto.sdk.amberadsdk.admob.reward_video.AdMobRewardVideoController;
import com.dorroto.sdk.amberadsdk.listener.InitError;
import com.dorroto.sdk.amberadsdk.listener.OnPlatformInitListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMobAdPlatformCreator extends AbstractAdPlatformCreator {

  /**
   * Bundle key under which the constructor stores the adaptive banner height in pixels.
   */
  private static final String KEY_ADMOB_ADAPTIVE_AD_SIZE_HEIGHT = "key_admob_adaptive_ad_size_height";

  /**
   * Volatile so a value written by init on one thread is visible to calls on other threads.
   */
  private volatile boolean isInit;

  public AdMobAdPlatformCreator() {
    Context context = GlobalConfig.getInstance().getGlobalContext();
    AdSize adSize = Utils.getAdaptiveAdSize(context);
    // The height comes from the device's current width and orientation through
    // Utils.getAdaptiveAdSize, and is converted to pixels with the global context.
    getConfigBundle().putInt(KEY_ADMOB_ADAPTIVE_AD_SIZE_HEIGHT, adSize.getHeightInPixels(context));
  }

  @Override
  public void init(Context context, String sdkAppId, final OnPlatformInitListener initListener) {
    if (!isInit) {
      // Set before initialize runs, so any later call skips initialization and fires no callbacks,
      // even one made after the catch below reported a failure.
      isInit = true;
      if (initListener != null) {
        initListener.onInitStart();
      }
      try {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(InitializationStatus initializationStatus) {
            if (initListener != null) {
              // Success is reported whenever the library completes, without looking at the adapter
              // statuses in initializationStatus.
              initListener.onInitSuccess(getAdPlatformId());
            }
          }
        });
      } catch (Exception e) {
        if (initListener != null) {
          initListener.onInitFailure(
              getAdPlatformId(),
              InitError.create("Init Exception")
          );
        }
      }
    }
  }

  @Override
  public IAdController createAdController(Context context, BaseAdConfig baseAdConfig) {
    final int adTypeId = baseAdConfig.adTypeId;
    final int adStep = baseAdConfig.adStep;
    final int adLoadMethod = baseAdConfig.adLoadMethod;
    final String amberAppId = baseAdConfig.amberAppId;
    final String amberPlacementId = baseAdConfig.amberPlacementId;
    final String sdkAppId = baseAdConfig.sdkAppId;
    final String sdkPlacementId = baseAdConfig.sdkPlacementId;
    final IAdListener adListener = baseAdConfig.listener;
    // Ids 1 to 4 select native, banner, interstitial and reward video. The config and listener are
    // cast to the matching subtypes, so a mismatched pair throws ClassCastException, and any other
    // id falls through to return null.
    switch (adTypeId) {
      case 1:
        NativeAdConfig nativeAdConfig = (NativeAdConfig) baseAdConfig;
        return new AdMobNativeController(
            context,
            adStep,
            adLoadMethod,
            amberAppId,
            amberPlacementId,
            sdkAppId,
            sdkPlacementId,
            nativeAdConfig.viewBinder,
            (INativeAdListener) adListener
        );
      case 2:
        BannerAdConfig bannerAdConfig = (BannerAdConfig) baseAdConfig;
        return new AdMobBannerController(
            context,
            adStep,
            adLoadMethod,
            amberAppId,
            amberPlacementId,
            sdkAppId,
            sdkPlacementId,
            bannerAdConfig.bannerSize,
            (IBannerAdListener) adListener
        );
      case 3:
        return new AdMobInterstitialController(
            context,
            adStep,
            adLoadMethod,
            amberAppId,
            amberPlacementId,
            sdkAppId,
            sdkPlacementId,
            (IInterstitialAdListener)adListener
        );
      case 4:
        return new AdMobRewardVideoController(
            context,
            adStep,
            adLoadMethod,
            amberAppId,
            amberPlacementId,
            sdkAppId,
            sdkPlacementId,
            (IRewardVideoAdListener) adListener
        );
      default:
    }
    return null;
  }

  @Override
  public int getAdPlatformId() {
    return 50002;
  }
}
