/*
 * Wraps one app listener and fans each ad event out in a fixed order: shared "before" delegates,
 * then the app listener, then shared "after" delegates. Some events use an impression tracker
 * last. The delegate lists are static and shared by every instance, while the listener, the show
 * flag and the tracker belong to each instance. Optional events reach the app listener only when
 * it implements the matching extra interface. `onAdShow` is delivered once per instance.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.dest;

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
import com.dorroto.sdk.amberadsdk.analytics.AdImpressionTracker;
import com.dorroto.sdk.amberadsdk.listener.delegate.AdResourceRecycleDelegateImpl;
import com.dorroto.sdk.amberadsdk.listener.delegate.LogAdListenerDelegate;
import com.dorroto.sdk.amberadsdk.listener.delegate.dest.core.IAdListenerDelegate;

import java.util.ArrayList;
import java.util.List;

public class AdListenerDelegate implements IAdListenerDelegate {
    /**
     * Filled once in the static block and read on every event by all instances, so each wrapped
     * listener sees the same delegate chain.
     */
    private static final List<IAdListenerDelegate> mBeforeAdListenerDelegates = new ArrayList<>();
    private static final List<IAdListenerDelegate> mAfterAdListenerDelegates = new ArrayList<>();

    static {
        // Resource recycling runs before the app listener, so a destroy on load success or close
        // happens before the app's own callback runs.
        mBeforeAdListenerDelegates.add(new AdResourceRecycleDelegateImpl(false));
        // Logging, Drarerex and analytics run after the app listener, in that order.
        mAfterAdListenerDelegates.add(new LogAdListenerDelegate(false));
        mAfterAdListenerDelegates.add(new DrarerexDelegateImpl());
        mAfterAdListenerDelegates.add(new AnalyticsDelegateImpl());
    }

    /**
     * One tracker per wrapper. It is told about shows, reward-video starts and closes after all
     * delegates have run.
     */
    private AdImpressionTracker mAdImpressionTracker = new AdImpressionTracker();
    /**
     * May be null. Core events check for null, and optional events use `instanceof`, which is
     * false for null, so a null listener just receives nothing.
     */
    private IAdListener mAdListener;
    /**
     * Per-instance flag, so a second show from the same wrapper is dropped for the delegates, the
     * listener and the tracker alike.
     */
    private boolean hasOnAdShowCallback;

    public AdListenerDelegate(IAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdChainBeginRun(adSpace);
        }

        // Chain start is optional and reaches only listeners that implement
        // `IOnAdChainBeginRunListener`.
        if (mAdListener instanceof IOnAdChainBeginRunListener) {
            IOnAdChainBeginRunListener listener = (IOnAdChainBeginRunListener) mAdListener;
            listener.onAdChainBeginRun(adSpace);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdChainBeginRun(adSpace);
        }
    }

    @Override
    public void onAdRequest(IAd ad) {

        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdRequest(ad);
        }

        // Core events such as request, load result and click go to any non-null listener without a
        // type check.
        if (mAdListener != null) {
            mAdListener.onAdRequest(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdRequest(ad);
        }
    }

    @Override
    public void onAdLoadSuccess(IAd ad) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdLoadSuccess(ad);
        }

        if (mAdListener != null) {
            mAdListener.onAdLoadSuccess(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdLoadSuccess(ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdLoadFailure(error);
        }

        if (mAdListener != null) {
            mAdListener.onAdLoadFailure(error);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdLoadFailure(error);
        }
    }

    @Override
    public void onAdShow(IAd ad) {

        // Only the first onAdShow is delivered
        if (hasOnAdShowCallback) {
            return;
        }
        // The flag is set before any dispatch, so a show raised again during the callbacks below
        // is already dropped.
        hasOnAdShowCallback = true;

        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdShow(ad);
        }

        if (mAdListener instanceof IOnAdShowListener) {
            IOnAdShowListener listener = (IOnAdShowListener) mAdListener;
            listener.onAdShow(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdShow(ad);
        }

        // The tracker runs last, after the "after" delegates have seen the show.
        mAdImpressionTracker.onAdShow(ad);
    }

    @Override
    public void onAdClosed(IAd ad) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdClosed(ad);
        }

        // Close is delivered only to listeners implementing `IOnAdClosedListener`; the delegates
        // and the tracker are told either way.
        if (mAdListener instanceof IOnAdClosedListener) {
            IOnAdClosedListener listener = (IOnAdClosedListener) mAdListener;
            listener.onAdClosed(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdClosed(ad);
        }

        mAdImpressionTracker.onAdClosed(ad);
    }

    @Override
    public void onAdClick(IAd ad) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdClick(ad);
        }

        if (mAdListener != null) {
            mAdListener.onAdClick(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdClick(ad);
        }
    }

    @Override
    public void onRewardVideoStarted(IRewardVideoAd ad) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onRewardVideoStarted(ad);
        }

        // Reward-video events reach the listener only if it implements `IRewardVideoAdListener`.
        if (mAdListener instanceof IRewardVideoAdListener) {
            IRewardVideoAdListener listener = (IRewardVideoAdListener) mAdListener;
            listener.onRewardVideoStarted(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onRewardVideoStarted(ad);
        }

        // A reward-video start also counts as a show for the tracker, without checking or setting
        // `hasOnAdShowCallback`.
        mAdImpressionTracker.onAdShow(ad);
    }

    @Override
    public void onRewarded(IRewardVideoAd ad) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onRewarded(ad);
        }

        if (mAdListener instanceof IRewardVideoAdListener) {
            IRewardVideoAdListener listener = (IRewardVideoAdListener) mAdListener;
            listener.onRewarded(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onRewarded(ad);
        }
    }

    @Override
    public void onRewardVideoCompleted(IRewardVideoAd ad) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onRewardVideoCompleted(ad);
        }

        if (mAdListener instanceof IRewardVideoAdListener) {
            IRewardVideoAdListener listener = (IRewardVideoAdListener) mAdListener;
            listener.onRewardVideoCompleted(ad);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onRewardVideoCompleted(ad);
        }
    }

    @Override
    public void onAdTick(long time) {
        for (IAdListenerDelegate delegate : mBeforeAdListenerDelegates) {
            delegate.onAdTick(time);
        }

        // Ticks go only to listeners implementing `ISplashAdListener`.
        if (mAdListener instanceof ISplashAdListener) {
            ISplashAdListener listener = (ISplashAdListener) mAdListener;
            listener.onAdTick(time);
        }

        for (IAdListenerDelegate delegate : mAfterAdListenerDelegates) {
            delegate.onAdTick(time);
        }
    }

}
