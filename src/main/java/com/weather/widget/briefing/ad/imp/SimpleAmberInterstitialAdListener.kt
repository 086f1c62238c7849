/*
 * Logs each interstitial ad event under the "weatherAd" tag, together with the ad's platform name
 * and the unit id. Callers can subclass it and override only the events they care about. Errors go
 * to the error log, and every other event goes to the debug log.
 */
package com.weather.widget.briefing.ad.imp

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener
import com.weather.widget.briefing.utils.Logs

/**
 * Overrides in subclasses should call super to keep the log line.
 */
open class SimpleAmberInterstitialAdListener(private val unitId: String) : AmberInterstitialAdListener {
    override fun onAdClicked(amberinterstitialad: AmberInterstitialAd?) {
        Logs.d(tag = "weatherAd", msg = "onAdClicked ${amberinterstitialad?.adPlatformName} unitid: $unitId")

    }

    override fun onAdRequest(amberinterstitialad: AmberInterstitialAd?) {
        Logs.d(tag = "weatherAd", msg = "onAdRequest ${amberinterstitialad?.adPlatformName} unitid: $unitId")
    }

    override fun onAdClose(amberinterstitialad: AmberInterstitialAd?) {
        Logs.d(tag = "weatherAd", msg = "onAdClose ${amberinterstitialad?.adPlatformName} unitid: $unitId")
    }

    /**
     * Receives only the error text, so no platform name is logged here.
     */
    override fun onError(aderror: String?) {
        Logs.e(tag = "weatherAd", msg = "onError: $aderror unitid: $unitId")
    }

    override fun onAdLoaded(amberinterstitialad: AmberInterstitialAd?) {
        Logs.d(tag = "weatherAd", msg = "onAdLoaded ${amberinterstitialad?.adPlatformName} unitid: $unitId")
    }

    override fun onLoggingImpression(amberinterstitialad: AmberInterstitialAd?) {
        Logs.d(tag = "weatherAd", msg = "onLoggingImpression ${amberinterstitialad?.adPlatformName} unitid: $unitId")
    }
}
