/*
 * Base class for reward video ads: it passes 4 as the fourth AbstractAd argument for every reward
 * video, and each platform subclass supplies playing and the readiness check.
 */
package com.dorroto.sdk.amberadsdk.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;

/**
 * The reward video the app receives: showAd() plays it once isAdLoad() is true.
 */
public abstract class AmberRewardVideoAd extends AbstractAd implements IRewardVideoAd {

    public AmberRewardVideoAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId) {
        // The other seven arguments go up unchanged, in the order they were received.
        super(context, adStep, adLoadMethod, 4, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
    }

    public abstract void showAd();

    public abstract boolean isAdLoad();
}
