/*
 * Forwards named events with an optional parameter bundle to Firebase Analytics, using the global
 * application context.
 */
package com.dorroto.sdk.amberadsdk.utils

import android.os.Bundle
import android.text.TextUtils
import com.renrafen.lib.config.GlobalConfig
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 记录Firebase curated事件
 */
class FirebaseAnalyticsEvent {

    companion object {

        @JvmStatic
        fun onEvent(eventName: String?) {
            onEvent(eventName, null)
        }

        @JvmStatic
        fun onEvent(eventName: String?, bundle: Bundle?) {
            // Null or empty names are dropped before Firebase is called, so the !! below cannot
            // throw.
            if (TextUtils.isEmpty(eventName)) {
                return
            }
            val globalContext = GlobalConfig.getInstance().globalContext
            try {
                // Any throwable from Firebase is swallowed, so logging never fails the caller.
                FirebaseAnalytics.getInstance(globalContext).logEvent(eventName!!, bundle)
            } catch (throwable: Throwable) {
            }
        }
    }
}
