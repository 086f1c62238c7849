/*
 * Instance factory that maps each ad type to its manager implementation, passing the context,
 * media id, placement id, type-specific extras and listener straight to the constructor. Each call
 * builds a new manager, and nothing is cached between calls. InterstitialCachePoolManager obtains
 * its interstitial managers from this factory through AmberAdSdk.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IFeedAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.splash.base.SplashParams;

/**
 * Builds the managers behind the public manager classes.
 */
public class AdManagerFactory {

    public IAmberNativeManager createAmberNativeManager(Context context, String mediaId,
            String placementId, AmberViewBinder viewBinder, INativeAdListener listener) {
        return new AmberNativeManagerImpl(context, mediaId, placementId, viewBinder, listener);
    }

    /**
     * The interstitial cache pool calls this once per load, passing its own CacheAdListener, and
     * then calls requestAd on the result.
     */
    public IAmberInterstitialManager createAmberInterstitialManager(Context context, String mediaId,
            String placementId, IInterstitialAdListener listener) {
        return new AmberInterstitialManagerImpl(context, mediaId, placementId, listener);
    }

    public IAmberFeedManager createAmberFeedManager(Context context, String mediaId, String placementId,
            FeedMediaTemplate template, IFeedAdListener listener) {
        return new AmberFeedManagerImpl(context, mediaId, placementId, template, listener);
    }

    /**
     * Splash needs an Activity rather than a plain Context, so a splash manager can only be built
     * from an activity.
     */
    public IAmberSplashManager createAmberSplashManager(Activity activity, String mediaId,
            String placementId, SplashParams params, ISplashAdListener listener) {
        return new AmberSplashManagerImpl(activity, mediaId, placementId, params, listener);
    }
}
