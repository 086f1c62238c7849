/*
 * Reports a show to an IOnAdShowListener once an ad view has been seen enough. It lazily creates
 * one AmberImpressionTracker and registers the view with a callback that reports the show and then
 * tears the tracker down.
 */
package com.dorroto.sdk.amberadsdk.analytics.impression

import android.view.View
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener

class ImpressionHelper<Ad : IAd>(
    val ad: Ad,
    val listener: IOnAdShowListener<Ad>
) {

    private var mImpressionTracker: AmberImpressionTracker? = null

    /**
     * The tracker is reused if it already exists, so views passed in repeated calls are added to
     * the same tracker.
     */
    fun startRecordImpression(view: View) {
        mImpressionTracker =
            if (mImpressionTracker == null) AmberImpressionTracker(view.context) else mImpressionTracker
        mImpressionTracker!!.addView(view, object : AmberImpressionInterface {

            private var mImpressionRecorded: Boolean = false

            // Reports the show first, then destroys the tracker that this helper shares across
            // views.
            override fun recordImpression(view: View) {
                listener.onAdShow(ad)
                mImpressionTracker!!.destroy()
            }

            override fun setImpressionRecorded() {
                mImpressionRecorded = true
            }

            override fun isImpressionRecorded(): Boolean {
                return mImpressionRecorded
            }

            // The 50 and 1000 thresholds are the same for every view registered here.
            override fun getImpressionMinPercentageViewed(): Int {
                return 50
            }

            override fun getImpressionMinTimeViewed(): Int {
                return 1000
            }
        })
    }

    fun destroy() {
        mImpressionTracker?.destroy()
    }
}
