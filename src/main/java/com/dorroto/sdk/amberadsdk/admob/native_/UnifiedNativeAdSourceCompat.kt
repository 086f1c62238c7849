/*
 * Adapts a UnifiedNativeAd to the source wrapper interface. It returns its text fields and icon
 * directly and lazily creates one UnifiedNativeAdView, which it keeps for the life of the wrapper.
 */
package com.dorroto.sdk.amberadsdk.admob.native_

import android.content.Context
import android.view.View

import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

internal class UnifiedNativeAdSourceCompat(private val nativeAd: UnifiedNativeAd) : NativeAdSourceCompat() {

    /**
     * Cached so that every createNativeAdView call on this wrapper returns the same view.
     */
    private var nativeAdView: UnifiedNativeAdView? = null

    override fun getSource(): Any {
        return nativeAd
    }

    override fun createNativeAdView(context: Context): View {
        // Created on the first call only; later calls ignore the passed context and return the
        // cached view.
        if (nativeAdView == null) {
            nativeAdView = UnifiedNativeAdView(context)
        }
        return nativeAdView as UnifiedNativeAdView
    }

    override fun getHeadline(): String? {
        // Already a String here, so unlike the app install wrapper no conversion is needed.
        return nativeAd.headline
    }

    override fun getBody(): String? {
        return nativeAd.body
    }

    override fun getCallToAction(): String? {
        return nativeAd.callToAction
    }

    override fun getIcon(): NativeAd.Image? {
        return nativeAd.icon
    }

    override fun destroy() {
        nativeAd.destroy()
    }
}
