/*
 * Base class for splash ads. It keeps the caller's splash listener and builds an
 * AdEventAnalyticsAdapter from the same step, platform, app and placement ids handed to
 * AmberSplashAd. It exposes that adapter through IAdAnalytics, so analytics code can report this
 * ad's events.
 */
package com.dorroto.sdk.amberadsdk.splash.base;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

import java.lang.ref.WeakReference;

abstract public class AmberSplashAdImpl extends AmberSplashAd implements IAdAnalytics {

    protected final ISplashAdListener mAdListener;
    protected final AdEventAnalyticsAdapter mAnalyticsAdapter;
    /**
     * Volatile so a callback flag set on one thread is seen by others; the code here only sets it
     * to false.
     */
    protected volatile boolean hasCallback = false;

    public AmberSplashAdImpl(final Activity activity, SplashParams splashParams,
                             int adStep, int adLoadMethod, int adPlatformId,
                             String amberAppId, String amberPlacementId,
                             String sdkAppId, String sdkPlacementId,
                             WeakReference<Context> contextWeakReference, ISplashAdListener splashAdListener) {
        super(activity, splashParams, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId);
        // The adapter built below reads mContext and the id fields that the super call has just
        // set.
        this.mAdListener = splashAdListener;
        // 3: splash ad format
        mAnalyticsAdapter = new AdEventAnalyticsAdapter(adStep,
                mContext, mAdPlatformId, mAmberAppId,
                mAmberPlacementId, mSdkAppId, mSdkPlacementId,
                3, adLoadMethod, contextWeakReference);
    }

    @Override
    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return mAnalyticsAdapter;
    }
}
