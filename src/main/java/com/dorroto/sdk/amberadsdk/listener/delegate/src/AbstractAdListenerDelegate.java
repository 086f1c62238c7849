/*
 * Forwards ad lifecycle events to the app's IAdListener, leaving load success, load failure and
 * the load strategy to subclasses. Optional callbacks reach the listener only when it implements
 * the matching extra interface (chain begin, show, closed, reward video, splash tick), checked
 * with instanceof, so a null listener or one without that interface is skipped silently. Request
 * and click belong to the base IAdListener and are guarded by a null check instead. The controller
 * is kept for subclasses, which hand it to the load strategy along with each result.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.src;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;
import com.dorroto.sdk.amberadsdk.listener.delegate.src.core.ISrcAdListenerDelegate;

abstract class AbstractAdListenerDelegate implements ISrcAdListenerDelegate{

    /**
     * Passed to the load strategy by subclasses; nothing in this class reads it.
     */
    protected final IAdController mAdController;
    protected final IAdListener mAdListener;

    public AbstractAdListenerDelegate(IAdController adController, IAdListener adListener) {
        mAdController = adController;
        mAdListener = adListener;
    }

    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        // instanceof is false for null, so this one check also covers a missing listener.
        if (mAdListener instanceof IOnAdChainBeginRunListener) {
            ((IOnAdChainBeginRunListener) mAdListener).onAdChainBeginRun(adSpace);
        }
    }

    @Override
    public void onAdRequest(IAd iAd) {
        if (mAdListener!=null){
            mAdListener.onAdRequest(iAd);
        }
    }

    @Override
    public void onAdShow(IAd ad) {
        // Shows from an ad whose load method is 3 are not forwarded; the ad must be non-null since
        // the method is called on it.
        if (ad.getAdLoadMethod() != 3) {
            if (mAdListener instanceof IOnAdShowListener) {
                ((IOnAdShowListener) mAdListener).onAdShow(ad);
            }
        }
    }

    @Override
    public void onAdClosed(IAd ad) {
        if (mAdListener instanceof IOnAdClosedListener) {
            ((IOnAdClosedListener) mAdListener).onAdClosed(ad);
        }
    }

    @Override
    public void onAdClick(IAd ad) {
        if (mAdListener!=null){
            mAdListener.onAdClick(ad);
        }
    }

    @Override
    public void onRewardVideoStarted(IRewardVideoAd ad) {
        if (mAdListener instanceof IRewardVideoAdListener) {
            ((IRewardVideoAdListener) mAdListener).onRewardVideoStarted(ad);
        }
    }

    @Override
    public void onRewarded(IRewardVideoAd ad) {
        if (mAdListener instanceof IRewardVideoAdListener) {
            ((IRewardVideoAdListener) mAdListener).onRewarded(ad);
        }
    }

    @Override
    public void onRewardVideoCompleted(IRewardVideoAd ad) {
        if (mAdListener instanceof IRewardVideoAdListener) {
            ((IRewardVideoAdListener) mAdListener).onRewardVideoCompleted(ad);
        }
    }

    @Override
    public void onAdTick(long millisUntilFinished) {
        if (mAdListener instanceof ISplashAdListener) {
            ((ISplashAdListener) mAdListener).onAdTick(millisUntilFinished);
        }
    }
}
