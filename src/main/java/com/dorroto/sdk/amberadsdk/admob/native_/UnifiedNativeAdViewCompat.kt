/*
 * Adapts a UnifiedNativeAdView to the view wrapper interface by passing the ad and each asset view
 * straight through to the platform view. It pairs with the unified source wrapper.
 */
package com.dorroto.sdk.amberadsdk.admob.native_

import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

internal class UnifiedNativeAdViewCompat(private val nativeAdView: UnifiedNativeAdView) : NativeAdViewCompat() {

    override fun getNativeAdView(): ViewGroup {
        return nativeAdView
    }

    override fun setNativeAd(source: NativeAdSourceCompat) {
        // The cast works only for a source that wraps a UnifiedNativeAd, which createBySource
        // guarantees when both wrappers come from the same source.
        nativeAdView.setNativeAd(source.getSource() as UnifiedNativeAd)
    }

    override fun setHeadlineView(view: View?) {
        nativeAdView.headlineView = view
    }

    override fun setBodyView(view: View?) {
        nativeAdView.bodyView = view
    }

    override fun setMediaView(mediaView: MediaView?) {
        nativeAdView.mediaView = mediaView
    }

    override fun setIconView(view: View?) {
        nativeAdView.iconView = view
    }

    override fun setCallToActionView(view: View?) {
        nativeAdView.callToActionView = view
    }
}
