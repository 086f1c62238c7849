package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.view.View;

/**
 * What AmberImpressionTracker needs of an impression: its thresholds, and the calls made once
 * they are met.
 */
public interface AmberImpressionInterface {
    /**
     * Called first when the view has met the thresholds.
     */
    void recordImpression(View view);

    /**
     * Checked both before tracking and before recording, so the tracker records an impression at
     * most once.
     */
    boolean isImpressionRecorded();

    /**
     * Called right after recordImpression.
     */
    void setImpressionRecorded();

    /**
     * Percent of the view's area, e.g. 50 means half the view.
     */
    int getImpressionMinPercentageViewed();

    /**
     * Milliseconds, counted on SystemClock.uptimeMillis.
     */
    int getImpressionMinTimeViewed();
}
