package com.dorroto.sdk.amberadsdk.ad;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

/**
 * An ad that reports its own analytics events.
 */
public interface IAdAnalytics {
    /**
     * Each ad supplies the adapter that sends its own analytics events.
     */
    AdEventAnalyticsAdapter getAnalyticsAdapter();
}
