/*
 * Connects the Facebook Audience Network SDK to the ad framework by starting the SDK and then
 * building the matching Facebook ad controller for each requested ad. Initialization runs at most
 * once per instance and reports its start, then success or failure, through the supplied listener,
 * tagged with platform id 50001. createAdController reads the fields every config shares, picks a
 * controller class from the ad type id, and hands over the caller's listener cast to the interface
 * that type expects.
 */
package com.dorroto.sdk.amberadsdk.facebook;

import android.content.Context;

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
import com.dorroto.sdk.amberadsdk.facebook.banner.FacebookBannerController;
import com.dorroto.sdk.amberadsdk.facebook.interstitial.FacebookInterstitialController;
import com.dorroto.sdk.amberadsdk.facebook.native_.FacebookNativeController;
import com.dorroto.sdk.amberadsdk.facebook.reward_video.FBRewardVideoController;
import com.dorroto.sdk.amberadsdk.listener.InitError;
import com.dorroto.sdk.amberadsdk.listener.OnPlatformInitListener;
import com.facebook.ads.AudienceNetworkAds;

public class FacebookAdPlatformCreator extends AbstractAdPlatformCreator {

    /**
     * Set by the first init call and never cleared here, so every later call returns at once
     * without touching its listener; volatile makes the new value visible to other threads.
     */
    private volatile boolean isInit;

    @Override
    public void init(Context context, String appId, final OnPlatformInitListener initListener) {
        if (isInit) {
            return;
        }
        // The flag is set before the asynchronous result arrives, so a second call made during or
        // after a failed attempt also returns early.
        isInit = true;
        if (initListener != null) {
            initListener.onInitStart();
        }
        // Initialization is asynchronous; the listener below gets the outcome later, after
        // onInitStart has already been sent.
        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        if (initListener != null) {
                            // A null result counts as failure and is reported with an empty
                            // message.
                            if (result != null && result.isSuccess()) {
                                initListener.onInitSuccess(getAdPlatformId());
                            } else {
                                String msg = (result == null) ? "" : result.getMessage();
                                initListener.onInitFailure(getAdPlatformId(), InitError.create(msg));
                            }
                        }
                    }
                }).initialize();
    }

    @Override
    public int getAdPlatformId() {
        // Identifier of this platform; the banner and interstitial ad and controller classes pass
        // the same 50001 literal to their base classes.
        return 50001;
    }

    @Override
    public IAdController createAdController(Context context, BaseAdConfig baseAdConfig) {
        // Copies the fields every ad type needs before branching on the type.
        int adTypeId = baseAdConfig.adTypeId;
        int adStep = baseAdConfig.adStep;
        int adLoadMethod = baseAdConfig.adLoadMethod;
        String amberAppId = baseAdConfig.amberAppId;
        String amberPlacementId = baseAdConfig.amberPlacementId;
        String sdkAppId = baseAdConfig.sdkAppId;
        String sdkPlacementId = baseAdConfig.sdkPlacementId;
        IAdListener adListener = baseAdConfig.listener;
        // 1 = native, 2 = banner, 3 = interstitial, 4 = reward video
        switch (adTypeId) {
            case 1:
                // The cast requires that type id 1 always arrives as a NativeAdConfig with a
                // native listener; any other pairing throws ClassCastException here.
                NativeAdConfig nativeConfig = (NativeAdConfig) baseAdConfig;
                return new FacebookNativeController(context, adStep, adLoadMethod, amberAppId, amberPlacementId, sdkAppId,
                        sdkPlacementId, nativeConfig.viewBinder, (INativeAdListener) adListener);
            case 2:
                BannerAdConfig bannerConfig = (BannerAdConfig) baseAdConfig;
                return new FacebookBannerController(context, adStep, adLoadMethod, amberAppId, amberPlacementId, sdkAppId,
                        sdkPlacementId, bannerConfig.bannerSize, (IBannerAdListener) adListener);
            // Interstitial and reward video need no subclass fields, so only the listener is cast.
            case 3:
                return new FacebookInterstitialController(context, adStep, adLoadMethod, amberAppId, amberPlacementId, sdkAppId,
                        sdkPlacementId, (IInterstitialAdListener) adListener);
            case 4:
                return new FBRewardVideoController(context, adStep, adLoadMethod, amberAppId, amberPlacementId, sdkAppId,
                        sdkPlacementId, (IRewardVideoAdListener) adListener);
            // Unknown type ids give null, so callers must handle a missing controller.
            default:
                return null;
        }
    }
}
