/*
 * Bridges core reward-video events to an AmberRewardVideoAdListener. Each callback first reports
 * to GlobalAdListenerDispatcher with this wrapper as source and a method-name constant. Then, only
 * when an app listener is set, it casts the ad to AmberRewardVideoAd and calls the Amber method.
 * Besides request, load, click and close, it relays three playback events: video started, video
 * completed and rewarded, each with its own dispatcher constant.
 */
package com.dorroto.sdk.amberadsdk.manager.listenertranformer;

import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher;
import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher.AdListenerMethodName;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAd;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

class RewardVideAdListenerTransformer implements IRewardVideoAdListener<IRewardVideoAd> {

    /**
     * May be null; every event is then seen only by the global dispatcher.
     */
    private AmberRewardVideoAdListener mRewardAdListener;

    public RewardVideAdListenerTransformer(AmberRewardVideoAdListener listener){
        mRewardAdListener = listener;
    }

    @Override
    public void onAdRequest(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_REQUEST, ad);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdRequest((AmberRewardVideoAd) ad);
        }
    }

    @Override
    public void onAdLoadSuccess(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_SUCCESS, ad);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdLoaded((AmberRewardVideoAd) ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_FAILURE, error);
        if(mRewardAdListener != null){
            // Load failure reaches the app as onError with only the message text; a null error
            // would throw here when a listener is set.
            mRewardAdListener.onError(error.getErrorMsg());
        }
    }

    @Override
    public void onRewardVideoStarted(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_REWARD_VIDEO_STARTED, ad);
        if(mRewardAdListener != null){
            // Started and completed map to onVideoStarted and onVideoCompleted; the names lose the
            // RewardVideo prefix, but the argument is the same downcast ad.
            mRewardAdListener.onVideoStarted((AmberRewardVideoAd) ad);
        }
    }

    @Override
    public void onRewardVideoCompleted(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_REWARD_VIDEO_COMPLETED, ad);
        if(mRewardAdListener != null){
            mRewardAdListener.onVideoCompleted((AmberRewardVideoAd) ad);
        }
    }

    @Override
    public void onRewarded(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_REWARDED, ad);
        if(mRewardAdListener != null){
            // Rewarded keeps its name and is dispatched under ON_REWARDED; a ClassCastException
            // here would come after the global listeners were told.
            mRewardAdListener.onRewarded((AmberRewardVideoAd) ad);
        }
    }

    @Override
    public void onAdClick(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLICK, ad);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdClicked((AmberRewardVideoAd) ad);
        }
    }

    @Override
    public void onAdClosed(IRewardVideoAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLOSE, ad);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdClose((AmberRewardVideoAd) ad);
        }
    }
}
