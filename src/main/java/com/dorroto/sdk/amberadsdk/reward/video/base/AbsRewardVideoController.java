/*
 * Base of the reward video controllers: passes ad type 4 to the abstract controller and exposes
 * its listener delegate to subclasses under a reward-typed field.
 */
package com.dorroto.sdk.amberadsdk.reward.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.AbstractAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;

public abstract class AbsRewardVideoController extends AbstractAdController {
    /**
     * The listener the reward videos report to.
     */
    protected final IRewardVideoAdListener mAdListenerAdapter;

    public AbsRewardVideoController(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            IRewardVideoAdListener adListener) {
        // 4 is the reward video ad type, matching the analytics adapter in AmberRewardVideoAdImpl.
        super(context, adStep, adLoadMethod, 4, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId, adListener);
        // Aliases the delegate the base built from adListener; it is only available once super()
        // has returned.
        mAdListenerAdapter = mSrcAdListenerDelegate;
    }
}
