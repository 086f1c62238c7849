/*
 * Bridges core interstitial events to an AmberInterstitialAdListener. Each callback runs in the
 * same order. It reports to GlobalAdListenerDispatcher with this wrapper as the source and a
 * method-name constant. Then, only if an app listener is set, it casts the ad to
 * AmberInterstitialAd and calls the renamed Amber method: for example, onAdLoadSuccess becomes
 * onAdLoaded and onAdShow becomes onLoggingImpression.
 */
package com.dorroto.sdk.amberadsdk.manager.listenertranformer;

import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher;
import com.dorroto.sdk.amberadsdk.GlobalAdListenerDispatcher.AdListenerMethodName;
import com.dorroto.sdk.amberadsdk.ad.core.IInterstitialAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

class InterstitialAdListenerTransformer implements IInterstitialAdListener<IInterstitialAd> {

    /**
     * Null is allowed; callbacks then stop after the global dispatch.
     */
    private AmberInterstitialAdListener mInterstitialAdListener;

    public InterstitialAdListenerTransformer(AmberInterstitialAdListener listener){
        mInterstitialAdListener = listener;
    }

    @Override
    public void onAdRequest(IInterstitialAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_REQUEST, ad);
        if(mInterstitialAdListener != null){
            // Any ad passed in must really be an AmberInterstitialAd, or the cast throws
            // ClassCastException before the app sees the event; the global dispatch has already
            // happened by then.
            mInterstitialAdListener.onAdRequest((AmberInterstitialAd) ad);
        }
    }

    @Override
    public void onAdLoadSuccess(IInterstitialAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_SUCCESS, ad);
        if(mInterstitialAdListener != null){
            mInterstitialAdListener.onAdLoaded((AmberInterstitialAd) ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_LOAD_FAILURE, error);
        if(mInterstitialAdListener != null){
            // The app listener gets just the error message string, not the AdError object.
            mInterstitialAdListener.onError(error.getErrorMsg());
        }
    }

    @Override
    public void onAdShow(IInterstitialAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_SHOW, ad);
        if(mInterstitialAdListener != null){
            mInterstitialAdListener.onLoggingImpression((AmberInterstitialAd) ad);
        }
    }

    @Override
    public void onAdClick(IInterstitialAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLICK, ad);
        if(mInterstitialAdListener != null){
            mInterstitialAdListener.onAdClicked((AmberInterstitialAd) ad);
        }
    }

    @Override
    public void onAdClosed(IInterstitialAd ad) {
        GlobalAdListenerDispatcher.dispatchOnMethodName(this, AdListenerMethodName.ON_AD_CLOSE, ad);
        if(mInterstitialAdListener != null){
            // Close is forwarded as onAdClose with the same downcast.
            mInterstitialAdListener.onAdClose((AmberInterstitialAd) ad);
        }
    }
}
