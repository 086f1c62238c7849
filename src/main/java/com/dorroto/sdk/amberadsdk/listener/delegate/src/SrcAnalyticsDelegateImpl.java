package com.dorroto.sdk.amberadsdk.listener.delegate.src;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.listener.delegate.SimpleAdListenerDelegate;

/**
 * Counts each source's request; the sources report their own errors, and the fill is counted on
 * the destination side for the ad handed to the app.
 */
class SrcAnalyticsDelegateImpl extends SimpleAdListenerDelegate {
    @Override
    public void onAdRequest(IAd ad) {
        // Ads without analytics, or with no adapter, send no request event. No other event is
        // counted here.
        if (ad instanceof IAdAnalytics) {
            AdEventAnalyticsAdapter analyticsAdapter = ((IAdAnalytics) ad).getAnalyticsAdapter();
            if (analyticsAdapter != null) {
                analyticsAdapter.sendAdRequest();
            }
        }
    }
}
