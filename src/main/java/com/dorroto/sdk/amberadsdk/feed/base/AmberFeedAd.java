/*
 * Abstract base of the feed ads handed to the app: it passes a fixed 7 to AbstractAd for every
 * feed ad, unlike the interstitials' 3, and leaves building the view to each platform subclass.
 */
package com.dorroto.sdk.amberadsdk.feed.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.IFeedAd;

/**
 * The feed ad the app receives; getAdView(parent) gives its view.
 */
public abstract class AmberFeedAd extends AbstractAd implements IFeedAd {

    public AmberFeedAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId) {
        super(context, adStep, adLoadMethod, 7, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
    }

    /**
     * Each platform builds the view it returns for the given parent.
     */
    public abstract View getAdView(ViewGroup parent);
}
