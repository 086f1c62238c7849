/*
 * Bridges core native-ad events to an AmberNativeEventListener, whose methods all carry a Native
 * prefix. Each callback reports the event to GlobalAdListenerDispatcher first, with this wrapper
 * as source. Then, only if an app listener exists, it downcasts its argument and forwards it. The
 * events handled are chain start, request, load success, load failure, show and click.
 */
package com.dorroto.sdk.amberadsdk.manager.listenertranformer;

import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher;
import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher.AdListenerMethodName;
import com.dorroto.sdk.amberadsdk.ad.core.INativeAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;

class NativeAdListenerTransformer implements INativeAdListener<INativeAd> {

    /**
     * Null is accepted; in that case only the global dispatch runs for each event.
     */
    private AmberNativeEventListener mNativeAdListener;

    public NativeAdListenerTransformer(AmberNativeEventListener listener){
        mNativeAdListener = listener;
    }

    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CHAIN_BEGIN_RUN, adSpace);
        if(mNativeAdListener != null){
            // The ad space must be an IAmberNativeManager, or this cast throws ClassCastException.
            mNativeAdListener.onNativeAdChainBeginRun((IAmberNativeManager) adSpace);
        }
    }

    @Override
    public void onAdRequest(INativeAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_REQUEST, ad);
        if(mNativeAdListener != null){
            // Each ad must be an AmberNativeAd at runtime for the forward to succeed.
            mNativeAdListener.onNativeAdRequest((AmberNativeAd) ad);
        }
    }

    @Override
    public void onAdLoadSuccess(INativeAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_SUCCESS, ad);
        if(mNativeAdListener != null){
            mNativeAdListener.onNativeAdLoaded((AmberNativeAd) ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_FAILURE, error);
        if(mNativeAdListener != null){
            // Forwards just the message from the AdError; a null error throws here only when a
            // listener is set.
            mNativeAdListener.onNativeAdFailed(error.getErrorMsg());
        }
    }

    @Override
    public void onAdShow(INativeAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_SHOW, ad);
        if(mNativeAdListener != null){
            // Show reaches the app as onNativeAdImpression.
            mNativeAdListener.onNativeAdImpression((AmberNativeAd) ad);
        }
    }

    @Override
    public void onAdClick(INativeAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLICK, ad);
        if(mNativeAdListener != null){
            mNativeAdListener.onNativeAdClick((AmberNativeAd) ad);
        }
    }
}
