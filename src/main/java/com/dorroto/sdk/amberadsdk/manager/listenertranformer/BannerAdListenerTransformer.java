/*
 * Bridges core banner events to an AmberBannerAdListener. Every callback first reports the event
 * to GlobalAdListenerDispatcher under a fixed method-name constant, with this wrapper as source.
 * Then, if an app listener was supplied, it casts the core argument down to the Amber type and
 * calls the matching, differently named Amber method. Because the global dispatch comes first, it
 * happens even when the wrapped listener is null.
 */
package com.dorroto.sdk.amberadsdk.manager.listenertranformer;

import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher;
import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher.AdListenerMethodName;
import com.dorroto.sdk.amberadsdk.ad.core.IBannerAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;

class BannerAdListenerTransformer implements IBannerAdListener<IBannerAd> {

    /**
     * May be null; every callback checks it, so in that case only the global dispatch runs.
     */
    private AmberBannerAdListener mBannerAdListener;

    public BannerAdListenerTransformer(AmberBannerAdListener listener){
        mBannerAdListener = listener;
    }

    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CHAIN_BEGIN_RUN, adSpace);
        if(mBannerAdListener != null){
            // The ad space must be an IAmberBannerManager at runtime, or this cast throws
            // ClassCastException after the global dispatch.
            mBannerAdListener.onBannerAdChainBeginRun((IAmberBannerManager) adSpace);
        }
    }

    @Override
    public void onAdRequest(IBannerAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_REQUEST, ad);
        if(mBannerAdListener != null){
            mBannerAdListener.onAdRequest((AmberBannerAd) ad);
        }
    }

    @Override
    public void onAdLoadSuccess(IBannerAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_SUCCESS, ad);
        if(mBannerAdListener != null){
            mBannerAdListener.onAdLoaded((AmberBannerAd) ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_FAILURE, error);
        if(mBannerAdListener != null){
            // Only the message text reaches the app listener; a null error would throw here, but
            // only when a listener is set.
            mBannerAdListener.onError(error.getErrorMsg());
        }
    }

    @Override
    public void onAdShow(IBannerAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_SHOW, ad);
        if(mBannerAdListener != null){
            // A core show event is reported to the app as an impression.
            mBannerAdListener.onLoggingImpression((AmberBannerAd) ad);
        }
    }

    @Override
    public void onAdClick(IBannerAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLICK, ad);
        if(mBannerAdListener != null){
            mBannerAdListener.onAdClicked((AmberBannerAd) ad);
        }
    }

    @Override
    public void onAdClosed(IBannerAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLOSE, ad);
        if(mBannerAdListener != null){
            mBannerAdListener.onAdClose((AmberBannerAd) ad);
        }
    }
}
