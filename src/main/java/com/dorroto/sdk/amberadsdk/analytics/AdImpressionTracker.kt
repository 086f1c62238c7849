/*
 * Measures the time between onAdShow and onAdClosed with the monotonic elapsed-realtime clock, so
 * wall clock changes do not skew it. Closes are measured only for ad type ids 3 and 4. The result
 * is sent at once through AdImpressionNBTracker and never saved. One instance holds a single show
 * time, so each show must be paired with its close.
 */
package com.dorroto.sdk.amberadsdk.analytics

import android.os.SystemClock

import com.renrafen.lib.config.GlobalConfig
import com.dorroto.sdk.amberadsdk.ad.core.IAd

/**
 * ad impression tracker
 */
class AdImpressionTracker {
    /**
     * Zero until onAdShow runs; a close with no prior show measures from that zero.
     */
    private var showTime = 0L

    /**
     * track ad show
     */
    fun onAdShow(ad: IAd) {
        showTime = SystemClock.elapsedRealtime()
    }

    /**
     * track ad close
     */
    fun onAdClosed(ad: IAd) {
        // Only ad types 3 and 4 are tracked on close
        val isAdShowInScreen = ad.adTypeId == 3
                || ad.adTypeId == 4

        if (isAdShowInScreen) {
            // For example, a show at 10000 ms and a close at 13500 ms give 3500 ms.
            val showDuration = SystemClock.elapsedRealtime() - showTime
            trackImpression(ad, showDuration)
        }
    }

    companion object {
        /**
         * track ad impression
         */
        @JvmStatic
        fun trackImpression(ad: IAd, impressionDuration: Long) {
            // Zero or negative durations are dropped.
            if (impressionDuration <= 0) {
                return
            }

            val context = GlobalConfig.getInstance().globalContext
            val eventInfo = ImpressionEventInfo.create(ad, impressionDuration)

            // Calls the static sender directly, so nothing is saved and the singleton is not built
            // here.
            AdImpressionNBTracker.sendEvent(context, eventInfo.toMap())
        }
    }
}
