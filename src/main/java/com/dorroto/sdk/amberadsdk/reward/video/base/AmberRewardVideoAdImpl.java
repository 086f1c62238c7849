/*
 * Gives each platform reward video its own tracking listener and an analytics adapter built from
 * the ad's ids with ad type 4. It leaves initAd and loadAd to subclasses.
 */
package com.dorroto.sdk.amberadsdk.reward.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.track.AdTrackListenerImpl;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAd;

import java.lang.ref.WeakReference;

/**
 * Base of the platforms' reward videos, holding the listeners they report to.
 */
public abstract class AmberRewardVideoAdImpl extends AmberRewardVideoAd implements IAdAnalytics {
    /**
     * Not read or written in this class; volatile makes a write on one thread visible to reads on
     * others.
     */
    protected volatile boolean hasCallback;
    protected final IRewardVideoAdListener mAdListener;
    protected final AdTrackListenerImpl mAdTrackListener;
    /**
     * Not final, so a subclass may replace it; getAnalyticsAdapter returns whichever adapter is
     * current.
     */
    protected AdEventAnalyticsAdapter mAnalyticsAdapter;

    public AmberRewardVideoAdImpl(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            IRewardVideoAdListener adListener, WeakReference<Context> activityContext) {
        super(context, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        mAdListener = adListener;
        mAdTrackListener = new AdTrackListenerImpl(context, this);
        // 4 is the reward video ad type; the activity context stays in a WeakReference, so the
        // adapter does not keep the activity alive.
        mAnalyticsAdapter = new AdEventAnalyticsAdapter(adStep, context, adPlatformId, amberAppId,
                amberPlacementId, sdkAppId, sdkPlacementId, 4, adLoadMethod, activityContext);
    }

    @Override
    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return mAnalyticsAdapter;
    }

    /**
     * Neither method is called in this class, so when they run and in what order is left to
     * subclasses and their controllers.
     */
    protected abstract void initAd();

    protected abstract void loadAd();
}
