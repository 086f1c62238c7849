/*
 * Wraps the container view that shows a native ad behind one interface, so callers can register
 * the headline, body, media, icon and call-to-action child views and then bind the ad.
 * createBySource gets the view from the source wrapper, so a source wrapper must exist first. The
 * view subclass it builds follows the type of the source's underlying ad object.
 */
package com.dorroto.sdk.amberadsdk.admob.native_

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

internal abstract class NativeAdViewCompat {

    abstract fun getNativeAdView(): ViewGroup

    abstract fun setNativeAd(source: NativeAdSourceCompat)

    abstract fun setHeadlineView(view: View?)

    abstract fun setBodyView(view: View?)

    abstract fun setMediaView(mediaView: MediaView?)

    abstract fun setIconView(view: View?)

    abstract fun setCallToActionView(view: View?)

    companion object {
        @JvmStatic
        fun createBySource(sourceCompat: NativeAdSourceCompat?, context: Context): NativeAdViewCompat? {
            // A null source gives a null view wrapper rather than an error.
            if (sourceCompat == null) {
                return null
            }

            var nativeAdViewCompat: NativeAdViewCompat? = null
            val source = sourceCompat.getSource()
            // The source wrapper creates this view once and caches it, so repeated calls for one
            // source reuse the same view. The casts below rely on each source wrapper creating the
            // view class that matches its own ad type.
            val nativeAdView = sourceCompat.createNativeAdView(context)

            if (source is UnifiedNativeAd) {
                nativeAdViewCompat = UnifiedNativeAdViewCompat(nativeAdView as UnifiedNativeAdView)
            } else if (source is NativeAppInstallAd) {
                nativeAdViewCompat = NativeAppInstallAdViewCompat(nativeAdView as NativeAppInstallAdView)
            }

            // Stays null when the source object is neither handled type.
            return nativeAdViewCompat
        }
    }
}
