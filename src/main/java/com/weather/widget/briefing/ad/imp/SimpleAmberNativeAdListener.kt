/*
 * Gives every native ad event a default handler that logs it under the "weatherAd" tag with the
 * unit id. Subclasses, such as the listener in BaseNativeAd, override only what they handle and
 * call super to keep the log. Failures go to the error log, and other events go to debug.
 */
package com.weather.widget.briefing.ad.imp

import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener
import com.weather.widget.briefing.utils.Logs

open class SimpleAmberNativeAdListener(private val unitId: String) : AmberNativeEventListener {
    override fun onNativeAdLoaded(amberNativeAd: AmberNativeAd?) {
        Logs.d("weatherAd", "onNativeAdLoaded ${amberNativeAd?.adPlatformName} unitid: $unitId")
    }

    override fun onNativeAdFailed(errorMsg: String?) {
        Logs.e("weatherAd", "onNativeAdFailed: $errorMsg unitid: $unitId")
    }

    override fun onNativeAdClick(amberNativeAd: AmberNativeAd?) {
        Logs.d("weatherAd", "onNativeAdClick ${amberNativeAd?.adPlatformName} unitid: $unitId")
    }

    /**
     * Receives the manager rather than an ad, so no platform name is logged here.
     */
    override fun onNativeAdChainBeginRun(impl: IAmberNativeManager?) {
        Logs.d("weatherAd", "onNativeAdChainBeginRun unitid: $unitId")
    }

    override fun onNativeAdRequest(amberNativeAd: AmberNativeAd?) {
        Logs.d("weatherAd", "onNativeAdRequest ${amberNativeAd?.adPlatformName} unitid: $unitId")
    }

    override fun onNativeAdImpression(amberNativeAd: AmberNativeAd?) {
        Logs.d("weatherAd", "onNativeAdImpression ${amberNativeAd?.adPlatformName} unitid: $unitId")
    }
}
