/*
 * Adapts each of the five app-facing Amber listener types into the matching core listener
 * interface that the ad machinery calls, by wrapping it in a package-private transformer. Each
 * call builds a new wrapper around the given listener. A null listener is allowed, because every
 * transformer checks for null before forwarding and still feeds the global dispatcher.
 */
package com.dorroto.sdk.amberadsdk.manager.listenertranformer;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IMultiAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

public class AdListenerTransformerFactory {
    public static INativeAdListener transformNativeAdListener(AmberNativeEventListener listener) {
        return new NativeAdListenerTransformer(listener);
    }

    public static IBannerAdListener transformBannerAdListener(AmberBannerAdListener listener){
        return new BannerAdListenerTransformer(listener);
    }

    public static IInterstitialAdListener transformInterstitialAdListener(AmberInterstitialAdListener listener){
        return new InterstitialAdListenerTransformer(listener);
    }

    public static IMultiAdListener transformMultiAdListener(AmberMultiNativeAdListener listener){
        return new MultiAdListenerTransformer(listener);
    }

    /**
     * The returned wrapper relays the reward-specific events (started, completed, rewarded) in
     * addition to request, load, click and close.
     */
    public static IRewardVideoAdListener transformRewardVideoAdListener(AmberRewardVideoAdListener listener){
        return new RewardVideAdListenerTransformer(listener);
    }
}
