/*
 * Forwards a per-ad callback event to an app-wide listener held in the SDK's initial config.
 * dispatchOnMethodName first picks the global listener matching the kind of the per-ad listener,
 * then uses the event code to choose which callback to invoke, casting arg to that callback's
 * parameter type. Optional callbacks fire only if the global listener implements their extra
 * interface, while the common ones are called directly. Nothing happens when there is no initial
 * config, no global listener for that kind, or an unknown event code.
 */
package com.dorroto.sdk.amberadsdk;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IMultiAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GlobalAdListenerDispatcher {

    /**
     * Event codes for dispatchOnMethodName; SOURCE retention makes the annotation a marker for
     * tools only, leaving no trace at runtime, while the constants are plain static ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdListenerMethodName {
        int ON_AD_CHAIN_BEGIN_RUN = 10;
        int ON_AD_REQUEST = 11;
        int ON_AD_LOAD_SUCCESS = 12;
        int ON_AD_LOAD_FAILURE = 13;
        int ON_AD_SHOW = 14;
        int ON_AD_CLICK = 15;
        int ON_AD_CLOSE = 16;

        /*RewardVideoAdListener*/
        int ON_REWARD_VIDEO_STARTED = 30;
        int ON_REWARD_VIDEO_COMPLETED = 31;
        int ON_REWARDED = 32;
    }


    /**
     * arg must match the event: an IAdSpace for chain begin, an AdError for load failure, an
     * IRewardVideoAd for the three reward events and an IAd for the rest, or the cast throws
     * ClassCastException. For example, a native listener with ON_AD_SHOW reaches onAdShow of the
     * global native listener only if that listener implements IOnAdShowListener.
     */
    public static void dispatchOnMethodName(IAdListener adListener, @AdListenerMethodName int methodName, Object arg) {
        IAdListener globalAdDispatcher = detectAdDispatcher(adListener);
        if (globalAdDispatcher == null) return;

        switch (methodName) {

            /*以下为自定义的回调*/
            case AdListenerMethodName.ON_AD_CHAIN_BEGIN_RUN: {
                if (globalAdDispatcher instanceof IOnAdChainBeginRunListener) {
                    ((IOnAdChainBeginRunListener) globalAdDispatcher).onAdChainBeginRun((IAdSpace)arg);
                }
                break;
            }
            case AdListenerMethodName.ON_AD_SHOW: {
                if (globalAdDispatcher instanceof IOnAdShowListener) {
                    ((IOnAdShowListener) globalAdDispatcher).onAdShow((IAd) arg);
                }
                break;
            }
            case AdListenerMethodName.ON_AD_CLOSE: {
                if (globalAdDispatcher instanceof IOnAdClosedListener) {
                    ((IOnAdClosedListener) globalAdDispatcher).onAdClosed((IAd) arg);
                }
                break;
            }

            // Reward events need the global listener to be a reward video listener, so they are
            // dropped for every other ad kind.
            case AdListenerMethodName.ON_REWARD_VIDEO_STARTED: {
                if (globalAdDispatcher instanceof IRewardVideoAdListener) {
                    ((IRewardVideoAdListener) globalAdDispatcher).onRewardVideoStarted((IRewardVideoAd)arg);
                }
                break;
            }
            case AdListenerMethodName.ON_REWARD_VIDEO_COMPLETED: {
                if (globalAdDispatcher instanceof IRewardVideoAdListener) {
                    ((IRewardVideoAdListener) globalAdDispatcher).onRewardVideoCompleted((IRewardVideoAd)arg);
                }
                break;

            }
            case AdListenerMethodName.ON_REWARDED: {
                if (globalAdDispatcher instanceof IRewardVideoAdListener) {
                    ((IRewardVideoAdListener) globalAdDispatcher).onRewarded((IRewardVideoAd)arg);
                }
                break;
            }

            /*以下为公共的回调*/
            case AdListenerMethodName.ON_AD_REQUEST: {
                globalAdDispatcher.onAdRequest((IAd) arg);
                break;
            }
            case AdListenerMethodName.ON_AD_LOAD_SUCCESS: {
                globalAdDispatcher.onAdLoadSuccess((IAd) arg);
                break;
            }
            case AdListenerMethodName.ON_AD_LOAD_FAILURE: {
                globalAdDispatcher.onAdLoadFailure((AdError) arg);
                break;
            }

            case AdListenerMethodName.ON_AD_CLICK: {
                globalAdDispatcher.onAdClick((IAd) arg);
                break;
            }

        }

    }


    private static IAdListener detectAdDispatcher(IAdListener adListener) {
        AmberAdSdk.InitialConfig initialConfig = AmberAdSdk.getInstance().getInitialConfig();
        if (initialConfig == null) return null;
        // The first matching branch wins, so a listener implementing several of these interfaces
        // is routed in the order native, banner, interstitial, multi, reward video; the returned
        // field itself may be null.
        if (adListener instanceof INativeAdListener) {
            return initialConfig.mNativeAdListener;
        } else if (adListener instanceof IBannerAdListener) {
            return initialConfig.mBannerAdListener;
        } else if (adListener instanceof IInterstitialAdListener) {
            return initialConfig.mInterstitialAdListener;
        } else if (adListener instanceof IMultiAdListener) {
            return initialConfig.mMultiAdListener;
        } else if (adListener instanceof IRewardVideoAdListener) {
            return initialConfig.mRewardVideoAdListener;
        }
        return null;
    }

    private GlobalAdListenerDispatcher() {

    }

}
