/*
 * Specializes the base ad manager for interstitials by passing ad type 3 to it and answering
 * createAdController with an interstitial controller from AdFactory.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.manager.BaseAdManger;
import com.dorroto.sdk.amberadsdk.data.AdData;

public class AmberInterstitialManagerImpl extends BaseAdManger implements IAmberInterstitialManager {

    public AmberInterstitialManagerImpl(Context context, String mediaId, String spaceId,
            IInterstitialAdListener interstitialAdListener) {
        // 3 is the interstitial ad type.
        super(context, 3, mediaId, spaceId, interstitialAdListener);
    }

    @Override
    protected IAdController createAdController(Context context, int platformId,
            int adType, String mediaId, AdData adData, IAdListener interstitialAdListener) {
        // The cast expects the listener to be an IInterstitialAdListener, like the one handed to
        // super; any other type throws ClassCastException here.
        return AdFactory.createInterstitialAdController(context, platformId, adType, mediaId, adData,
                (IInterstitialAdListener) interstitialAdListener);
    }
}
