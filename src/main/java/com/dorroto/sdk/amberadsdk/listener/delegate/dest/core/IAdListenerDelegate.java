package com.dorroto.sdk.amberadsdk.listener.delegate.dest.core;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IFeedAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IMultiAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;

/**
 * A listener for every event of every ad type. It is each typed listener at once (raw types, so
 * they agree), which lets SrcAdListenerDelegate pass show, close, chain-begin, reward and tick
 * events on, and lets a delegate stand wherever a typed listener is asked for (a controller's
 * listener, a platform creator's cast).
 */
public interface IAdListenerDelegate extends IAdListener, IOnAdChainBeginRunListener, IOnAdShowListener,
        IOnAdClosedListener, IRewardVideoAdListener, ISplashAdListener, INativeAdListener,
        IBannerAdListener, IInterstitialAdListener, IMultiAdListener, IFeedAdListener {

    /**
     * These are redeclared with IAd arguments so that one method meets every typed listener's
     * version of the same event.
     */
    @Override
    void onAdChainBeginRun(IAdSpace adSpace);

    @Override
    void onAdRequest(IAd ad);

    @Override
    void onAdLoadSuccess(IAd ad);

    @Override
    void onAdLoadFailure(AdError error);

    @Override
    void onAdShow(IAd ad);

    @Override
    void onAdClosed(IAd ad);

    @Override
    void onAdClick(IAd ad);

    @Override
    void onRewardVideoStarted(IRewardVideoAd ad);

    @Override
    void onRewardVideoCompleted(IRewardVideoAd ad);

    @Override
    void onRewarded(IRewardVideoAd ad);

    /**
     * Carries only the time left, with no ad, so a delegate cannot tell which ad is ticking.
     */
    @Override
    void onAdTick(long millisUntilFinished);
}
