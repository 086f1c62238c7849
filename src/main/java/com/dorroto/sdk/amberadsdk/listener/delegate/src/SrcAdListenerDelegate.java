/*
 * Entry point for ad-source callbacks: each event goes first to the before-delegates added in the
 * static block, then to a proxy that feeds the app's listener and the load strategy, then to an
 * after list. The constructor picks the proxy from the controller's load method: 2, 3 or 4 give
 * ParallelAdListenerDelegateImpl, any other value SerialAdListenerDelegateImpl with its request
 * timeout. Requests and load results are each dispatched at most once per instance through
 * volatile flags, while show, close, click, reward and tick events pass through every time.
 * setAdLoadProcessStrategy must be called before a load result arrives.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.src;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;
import com.dorroto.sdk.amberadsdk.listener.delegate.AdResourceRecycleDelegateImpl;
import com.dorroto.sdk.amberadsdk.listener.delegate.LogAdListenerDelegate;
import com.dorroto.sdk.amberadsdk.listener.delegate.dest.core.IAdListenerDelegate;
import com.dorroto.sdk.amberadsdk.listener.delegate.src.core.ISrcAdListenerDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.通用回调
 * 广告请求、失败、成功、隐藏
 */
public class SrcAdListenerDelegate implements ISrcAdListenerDelegate {

    /**
     * Static, so these delegates and their state are shared by every instance; the order they are
     * added in is the order in which they receive each event.
     */
    private static final List<IAdListenerDelegate> mBeforeAdListenerDelegates = new ArrayList<IAdListenerDelegate>();
    /**
     * Nothing in this class adds to this list, so the after-loops run over no delegates; anything
     * added would be called after the proxy.
     */
    private static final List<IAdListenerDelegate> mAfterAdListenerDelegates = new ArrayList<IAdListenerDelegate>();

    static {
        mBeforeAdListenerDelegates.add(new LogAdListenerDelegate(true));
        mBeforeAdListenerDelegates.add(new SrcAnalyticsDelegateImpl());
        mBeforeAdListenerDelegates.add(new AdResourceRecycleDelegateImpl(true));
    }

    /**
     * 是否已回调加载成功或失败
     */
    private volatile boolean hasOnLoadResultCallback = false;
    /**
     * Set by the first onAdRequest, so a repeated request reaches none of the delegates or the
     * proxy.
     */
    private volatile boolean hasOnAdRequestCallback = false;
    /**
     * Never null after construction because every branch of the switch assigns it, so the null
     * checks below always pass.
     */
    private ISrcAdListenerDelegate mAdListenerAdapterProxy;

    public SrcAdListenerDelegate(IAdController adController, IAdListener adListener) {
        // Example: load method 3 gives the parallel proxy, so load results reach the strategy with
        // no 15-second timeout, while 1 or 5 give the serial proxy.
        switch (adController.getAdLoadMethod()) {
            case 2:
            case 3:
            case 4:
                mAdListenerAdapterProxy = new ParallelAdListenerDelegateImpl(adController, adListener);
                break;
            default:
                mAdListenerAdapterProxy = new SerialAdListenerDelegateImpl(adController, adListener);
        }
    }

    /**
     * Passes the strategy to the proxy, which is the part that hands load results to it.
     */
    @Override
    public void setAdLoadProcessStrategy(IAdLoadProcessStrategy adLoadProcessStrategy) {
        mAdListenerAdapterProxy.setAdLoadProcessStrategy(adLoadProcessStrategy);
    }

    /**
     * Chain start events are not deduplicated, so each run of the ad chain reaches every delegate.
     */
    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdChainBeginRun(adSpace);
        }

        // The proxy is an IAdListenerDelegate, which is also each of these listeners, so this
        // check and the show, closed, reward-video and tick ones below always pass.
        if (mAdListenerAdapterProxy instanceof IOnAdChainBeginRunListener) {
            mAdListenerAdapterProxy.onAdChainBeginRun(adSpace);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdChainBeginRun(adSpace);
        }
    }

    /**
     * 广告请求，只分发一次
     *
     * @param iAd
     */
    @Override
    public void onAdRequest(IAd iAd) {
        if (hasOnAdRequestCallback) {
            return;
        }
        // The flag is set before dispatch, so a request arriving again during dispatch is also
        // ignored.
        hasOnAdRequestCallback = true;

        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdRequest(iAd);
        }

        if (mAdListenerAdapterProxy != null) {
            mAdListenerAdapterProxy.onAdRequest(iAd);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdRequest(iAd);
        }

    }

    /**
     * 加载成功
     *
     * @param ad
     */
    @Override
    public void onAdLoadSuccess(IAd ad) {
        if (hasOnLoadResultCallback) {
            return;
        }
        // Shared with onAdLoadFailure: whichever result comes first is dispatched and the other is
        // dropped, e.g. a failure after a success reaches no delegate.
        hasOnLoadResultCallback = true;

        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdLoadSuccess(ad);
        }

        if (mAdListenerAdapterProxy != null) {
            mAdListenerAdapterProxy.onAdLoadSuccess(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdLoadSuccess(ad);
        }
    }

    /**
     * 加载失败
     *
     * @param error
     */
    @Override
    public void onAdLoadFailure(AdError error) {
        if (hasOnLoadResultCallback) {
            return;
        }
        // Set before the delegates run, so a failure they trigger re-entrantly returns early.
        hasOnLoadResultCallback = true;

        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdLoadFailure(error);
        }

        if (mAdListenerAdapterProxy != null) {
            mAdListenerAdapterProxy.onAdLoadFailure(error);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdLoadFailure(error);
        }
    }

    /**
     * Nothing filters repeats here; the proxy forwards a show to the app only when the ad's load
     * method is not 3, but the before-delegates see every show.
     */
    @Override
    public void onAdShow(IAd ad) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdShow(ad);
        }

        if (mAdListenerAdapterProxy instanceof IOnAdShowListener) {
            mAdListenerAdapterProxy.onAdShow(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdShow(ad);
        }
    }

    /**
     * Each close is passed on; the proxy forwards it only if the app's listener implements
     * IOnAdClosedListener.
     */
    @Override
    public void onAdClosed(IAd ad) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdClosed(ad);
        }

        if (mAdListenerAdapterProxy instanceof IOnAdClosedListener) {
            mAdListenerAdapterProxy.onAdClosed(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdClosed(ad);
        }
    }

    /**
     * A click reaches the app's base listener through the proxy, which checks only that the
     * listener is not null.
     */
    @Override
    public void onAdClick(IAd ad) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdClick(ad);
        }

        if (mAdListenerAdapterProxy != null) {
            mAdListenerAdapterProxy.onAdClick(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdClick(ad);
        }
    }

    /**
     * Reward-video events reach the app only if its listener is an IRewardVideoAdListener; the
     * before-delegates get them regardless.
     */
    @Override
    public void onRewardVideoStarted(IRewardVideoAd ad) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onRewardVideoStarted(ad);
        }

        if (mAdListenerAdapterProxy instanceof IRewardVideoAdListener) {
            mAdListenerAdapterProxy.onRewardVideoStarted(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onRewardVideoStarted(ad);
        }
    }

    @Override
    public void onRewarded(IRewardVideoAd ad) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onRewarded(ad);
        }

        if (mAdListenerAdapterProxy instanceof IRewardVideoAdListener) {
            mAdListenerAdapterProxy.onRewarded(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onRewarded(ad);
        }
    }

    @Override
    public void onRewardVideoCompleted(IRewardVideoAd ad) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onRewardVideoCompleted(ad);
        }

        if (mAdListenerAdapterProxy instanceof IRewardVideoAdListener) {
            mAdListenerAdapterProxy.onRewardVideoCompleted(ad);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onRewardVideoCompleted(ad);
        }
    }

    /**
     * Tick values pass through unchanged to the before-delegates and, if the listener is an
     * ISplashAdListener, to the app.
     */
    @Override
    public void onAdTick(long millisUntilFinished) {
        for (IAdListenerDelegate delegate :
                mBeforeAdListenerDelegates) {
            delegate.onAdTick(millisUntilFinished);
        }

        if (mAdListenerAdapterProxy instanceof ISplashAdListener) {
            mAdListenerAdapterProxy.onAdTick(millisUntilFinished);
        }

        for (IAdListenerDelegate delegate :
                mAfterAdListenerDelegates) {
            delegate.onAdTick(millisUntilFinished);
        }
    }

}
