/*
 * Bridges core multi-ad events to an AmberMultiNativeAdListener, including the start of an ad
 * chain for an ad space. Each callback first reports to GlobalAdListenerDispatcher with this
 * wrapper as source and a method-name constant. Then, when an app listener is present, it
 * downcasts the argument and calls the Amber method. Names change on the way: load failure becomes
 * onAdFailed, show becomes onAdImpression, and click stays onAdClick.
 */
package com.dorroto.sdk.amberadsdk.manager.listenertranformer;

import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher;
import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher.AdListenerMethodName;
import com.dorroto.sdk.amberadsdk.ad.core.IMultiAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IMultiAdListener;
import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;

class MultiAdListenerTransformer implements IMultiAdListener<IMultiAd> {

    /**
     * Optional; when null, events still reach the global dispatcher but go no further.
     */
    private AmberMultiNativeAdListener mMultiAdListener;

    public MultiAdListenerTransformer(AmberMultiNativeAdListener listener){
        mMultiAdListener = listener;
    }

    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CHAIN_BEGIN_RUN, adSpace);
        if(mMultiAdListener != null){
            // Requires the ad space to be an IAmberMultiNativeManager at runtime; otherwise the
            // cast throws ClassCastException after the global dispatch.
            mMultiAdListener.onMultiNativeAdChainBeginRun((IAmberMultiNativeManager) adSpace);
        }
    }

    @Override
    public void onAdRequest(IMultiAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_REQUEST, ad);
        if(mMultiAdListener != null){
            // Every ad argument is cast to AmberMultiNativeAd, so core ads of another class cannot
            // be delivered to the app listener.
            mMultiAdListener.onAdRequest((AmberMultiNativeAd) ad);
        }
    }

    @Override
    public void onAdLoadSuccess(IMultiAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_SUCCESS, ad);
        if(mMultiAdListener != null){
            mMultiAdListener.onAdLoaded((AmberMultiNativeAd) ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_FAILURE, error);
        if(mMultiAdListener != null){
            // Unlike the banner and interstitial wrappers, this one sends failure to onAdFailed,
            // and only the error message is passed on.
            mMultiAdListener.onAdFailed(error.getErrorMsg());
        }
    }

    @Override
    public void onAdShow(IMultiAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_SHOW, ad);
        if(mMultiAdListener != null){
            mMultiAdListener.onAdImpression((AmberMultiNativeAd) ad);
        }
    }

    @Override
    public void onAdClick(IMultiAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLICK, ad);
        if(mMultiAdListener != null){
            mMultiAdListener.onAdClick((AmberMultiNativeAd) ad);
        }
    }

    @Override
    public void onAdClosed(IMultiAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLOSE, ad);
        if(mMultiAdListener != null){
            mMultiAdListener.onAdClose((AmberMultiNativeAd) ad);
        }
    }
}
