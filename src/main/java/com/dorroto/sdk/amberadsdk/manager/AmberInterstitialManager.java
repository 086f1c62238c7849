/*
 * Builds its real manager once, in the constructor, through the SDK's ad-manager factory, with the
 * app's listener converted by AdListenerTransformerFactory; setUseCache and requestAd only forward
 * to that manager.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.listenertranformer.AdListenerTransformerFactory;

/**
 * The app's interstitial placement: the SDK factory builds the real manager, and the listener
 * hears its events as AmberInterstitialAd callbacks.
 */
public class AmberInterstitialManager {

    /**
     * Set once in the constructor; every public call forwards to it.
     */
    private final IAmberInterstitialManager interstitialManager;

    public AmberInterstitialManager(Context context, String appId, String unitId,
            AmberInterstitialAdListener listener) {
        // The factory is read from the SDK singleton when this placement is built, not on each
        // request.
        interstitialManager = AmberAdSdk.getInstance().getAdManagerFactory()
                .createAmberInterstitialManager(context, appId, unitId,
                        AdListenerTransformerFactory.transformInterstitialAdListener(listener));
    }

    public void setUseCache(boolean useCache) {
        interstitialManager.setUseCache(useCache);
    }

    public void requestAd() {
        interstitialManager.requestAd();
    }
}
