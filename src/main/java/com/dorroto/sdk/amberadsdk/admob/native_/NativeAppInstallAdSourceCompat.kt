/*
 * Adapts a NativeAppInstallAd to the source wrapper interface. Its CharSequence text fields are
 * turned into Strings, and one NativeAppInstallAdView is created lazily and kept for the life of
 * the wrapper.
 */
package com.dorroto.sdk.amberadsdk.admob.native_

import android.content.Context
import android.view.View

import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView

internal class NativeAppInstallAdSourceCompat(private val nativeAd: NativeAppInstallAd) : NativeAdSourceCompat() {

    /**
     * Cached so that every createNativeAdView call on this wrapper returns the same view.
     */
    private var nativeAdView: NativeAppInstallAdView? = null

    override fun getSource(): Any {
        return nativeAd
    }

    override fun createNativeAdView(context: Context): View {
        // Created on the first call only; later calls ignore the passed context and return the
        // cached view.
        if (nativeAdView == null) {
            nativeAdView = NativeAppInstallAdView(context)
        }
        return nativeAdView as NativeAppInstallAdView
    }

    override fun getHeadline(): String? {
        // A null headline stays null instead of becoming text; the same holds for body and call to
        // action.
        return nativeAd.headline?.toString()
    }

    override fun getBody(): String? {
        return nativeAd.body?.toString()
    }

    override fun getCallToAction(): String? {
        return nativeAd.callToAction?.toString()
    }

    override fun getIcon(): NativeAd.Image? {
        return nativeAd.icon
    }

    override fun destroy() {
        nativeAd.destroy()
    }
}
