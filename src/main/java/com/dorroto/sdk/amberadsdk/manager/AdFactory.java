/*
 * Each public method picks the config builder for its ad type and adds what that type needs: a
 * view binder, a feed template or splash params. It then hands the builder to createAdController.
 * That method looks up the platform creator in AmberAdSdk's initial config, fills the builder from
 * the chain entry and the arguments, and asks the creator for a controller. Nothing is built when
 * the SDK has no initial config yet or no creator is registered for the platform id.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.BaseAdConfig;
import com.dorroto.sdk.amberadsdk.IAdPlatformCreator;
import com.dorroto.sdk.amberadsdk.NativeAdConfig;
import com.dorroto.sdk.amberadsdk.SplashAdConfig;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IFeedAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.splash.base.SplashParams;

/**
 * Builds one chain entry's controller through the platform creator registered at init. Each
 * returns null when the platform is not registered or has no controller for the ad type.
 */
public class AdFactory {

    public static IAdController createNativeAdController(Context context, int platformId, int adType,
            String mediaId, AmberViewBinder viewBinder, AdData adData, INativeAdListener listener) {
        return createAdController(context, platformId, NativeAdConfig.newBuilder().viewBinder(viewBinder),
                adType, mediaId, adData, listener);
    }

    /**
     * Interstitials have no config class of their own; the base fields are all they need.
     */
    public static IAdController createInterstitialAdController(Context context, int platformId,
            int adType, String mediaId, AdData adData, IInterstitialAdListener listener) {
        // The bare NativeAdConfig builder is used, so the interstitial config has neither a view
        // binder nor extras set.
        return createAdController(context, platformId, NativeAdConfig.newBuilder(), adType, mediaId,
                adData, listener);
    }

    /**
     * The template goes to the platform as the config's extras.
     */
    public static IAdController createFeedAdController(Context context, int platformId, int adType,
            String mediaId, FeedMediaTemplate template, AdData adData, IFeedAdListener listener) {
        NativeAdConfig.Builder builder = NativeAdConfig.newBuilder();
        builder.extras(template);
        return createAdController(context, platformId, builder, adType, mediaId, adData, listener);
    }

    public static IAdController createSplashAdController(Context context, int platformId, int adType,
            String mediaId, SplashParams params, AdData adData, ISplashAdListener listener) {
        return createAdController(context, platformId, SplashAdConfig.newBuilder().splashParam(params),
                adType, mediaId, adData, listener);
    }

    private static IAdController createAdController(Context context, int platformId,
            BaseAdConfig.Builder<?, ?> builder, int adType, String mediaId, AdData adData,
            IAdListener listener) {
        // The initial config is null until the SDK has been given one, and that case is checked so
        // an early call returns null instead of throwing.
        AmberAdSdk.InitialConfig initialConfig = AmberAdSdk.getInstance().getInitialConfig();
        IAdPlatformCreator creator = initialConfig == null ? null
                : initialConfig.getAdPlatformCreator(platformId);
        if (creator == null) {
            return null;
        }
        // The step comes from AdData's transient field, which is set by the manager and never
        // parsed, so an entry that was never numbered passes 0.
        builder.adStep(adData.getStep());
        builder.adLoadMethod(adData.getLoadMethod());
        builder.adTypeId(adType);
        // mediaId goes in as the SDK's own app id, while the placement id comes from the chain
        // entry rather than from an argument.
        builder.amberAppId(mediaId);
        builder.amberPlacementId(adData.getPlacementId());
        builder.sdkAppId(adData.getSdkAppId());
        builder.sdkPlacementId(adData.getSdkPlacementId());
        // Any listener type fits here, so an IAdListenerDelegate can be passed for every ad type.
        builder.listener(listener);
        // Whatever the creator returns goes straight back to the caller, with no further check.
        return creator.createAdController(context, builder.build());
    }
}
