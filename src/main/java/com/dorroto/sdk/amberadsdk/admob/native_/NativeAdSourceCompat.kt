/*
 * Wraps an AdMob native ad object behind one abstract interface. Callers can read its headline,
 * body, call-to-action and icon, get a matching ad view, and destroy the ad without knowing which
 * of two ad classes backs it. The companion factory picks the subclass from the object's runtime
 * type.
 */
package com.dorroto.sdk.amberadsdk.admob.native_

import android.content.Context
import android.view.View

import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

internal abstract class NativeAdSourceCompat {

    abstract fun getSource(): Any?

    abstract fun createNativeAdView(context: Context): View?

    abstract fun getHeadline(): String?

    abstract fun getBody(): String?

    abstract fun getCallToAction(): String?

    abstract fun getIcon(): NativeAd.Image?

    abstract fun destroy()

    companion object {
        @JvmStatic
        fun createBySource(source: Any): NativeAdSourceCompat? {
            // UnifiedNativeAd is checked first. Any object that is neither type gives null, so
            // callers must handle a missing wrapper.
            return if (source is UnifiedNativeAd) {
                UnifiedNativeAdSourceCompat(source)
            } else if (source is NativeAppInstallAd) {
                NativeAppInstallAdSourceCompat(source)
            } else {
                null
            }
        }
    }
}
