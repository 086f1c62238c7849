/*
 * Holds the state shared by the platforms' interstitials: the listener they report to, a track
 * listener, and an analytics adapter built from the same ids as the ad. initAd and loadAd are left
 * to each platform. SrcAnalyticsDelegateImpl reaches the adapter through IAdAnalytics to send the
 * request event.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.track.AdTrackListenerImpl;

import java.lang.ref.WeakReference;

/**
 * Base of the platforms' interstitials, holding the listeners they report to.
 */
public abstract class AmberInterstitialAdImpl extends AmberInterstitialAd implements IAdAnalytics {
    /**
     * The flag is volatile, so a value written on one thread, such as a platform callback thread,
     * is seen by the others.
     */
    protected volatile boolean hasCallback;
    protected IInterstitialAdListener mAdListener;
    protected final AdTrackListenerImpl mAdTrackListener;
    protected AdEventAnalyticsAdapter mAnalyticsAdapter;

    public AmberInterstitialAdImpl(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            IInterstitialAdListener adListener, WeakReference<Context> activityContext) {
        super(context, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        mAdListener = adListener;
        mAdTrackListener = new AdTrackListenerImpl(context, this);
        // The adapter gets the ad's ids plus the fixed 3 and the load method; the activity is held
        // weakly, so the adapter does not keep it alive.
        mAnalyticsAdapter = new AdEventAnalyticsAdapter(adStep, context, adPlatformId, amberAppId,
                amberPlacementId, sdkAppId, sdkPlacementId, 3, adLoadMethod, activityContext);
    }

    @Override
    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return mAnalyticsAdapter;
    }

    protected abstract void initAd();

    protected abstract void loadAd();
}
