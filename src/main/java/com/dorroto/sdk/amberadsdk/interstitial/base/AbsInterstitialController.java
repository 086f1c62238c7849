/*
 * Base controller for interstitials: it passes the fixed 3 that every interstitial uses to
 * AbstractAdController, and exposes the superclass's source listener delegate under an
 * interstitial-typed field.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.AbstractAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;

public abstract class AbsInterstitialController extends AbstractAdController {
    /**
     * The listener the interstitials report to.
     */
    protected final IInterstitialAdListener mAdListenerAdapter;

    public AbsInterstitialController(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            IInterstitialAdListener adListener) {
        super(context, adStep, adLoadMethod, 3, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId, adListener);
        // This is read after super has run, so it holds the superclass's mSrcAdListenerDelegate
        // rather than the adListener argument itself.
        mAdListenerAdapter = mSrcAdListenerDelegate;
    }
}
