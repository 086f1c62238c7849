/*
 * Wraps one load-and-show cycle of an interstitial. loadAd requests an ad, stores it and calls
 * adLoaded. If the wrapper was destroyed while the request was pending, the late ad is destroyed
 * instead of stored. An impression triggers onAdShow for subclasses, and closing runs adClose and
 * then onDestroy. Callers load first, then check canShowAd before showAd.
 */
package com.weather.widget.briefing.ad.base

import android.content.Context

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd
import com.dorroto.sdk.amberadsdk.manager.AmberInterstitialManager
import com.weather.widget.briefing.ad.imp.SimpleAmberInterstitialAdListener

open class BaseInterstitialAd(
        private val appId: String,
        private val unitId: String,
        private val useCache: Boolean = false
) {

    protected var interstitialAd: AmberInterstitialAd? = null
    /**
     * Lets a load that completes after onDestroy be dropped rather than kept.
     */
    private var isDestroy = false

    protected var adClose: (() -> Unit) = {}

    fun setInterstitialAdClose(function: () -> Unit) {
        adClose = function
    }

    protected var adLoaded: ((AmberInterstitialAd?) -> Unit) = {}

    fun setInterstitialAdLoaded(function: (AmberInterstitialAd?) -> Unit) {
        adLoaded = function
    }

    fun loadAd(context: Context) {
        isDestroy = false

        val interstitialManager = AmberInterstitialManager(
                context, appId, unitId,
                object : SimpleAmberInterstitialAdListener(unitId) {
                    override fun onAdLoaded(ad: AmberInterstitialAd?) {
                        super.onAdLoaded(ad)

                        // Example: onDestroy runs while a request is pending; when the ad arrives
                        // it is destroyed, interstitialAd stays null and adLoaded is never called.
                        if (isDestroy) {
                            ad?.destroy()
                            return
                        }

                        interstitialAd = ad

                        adLoaded.invoke(ad)
                    }

                    override fun onLoggingImpression(ad: AmberInterstitialAd?) {
                        super.onLoggingImpression(ad)

                        onAdShow()
                    }

                    override fun onAdClose(ad: AmberInterstitialAd?) {
                        super.onAdClose(ad)

                        adClose.invoke()

                        // After a close the ad is released, so showing again needs a new loadAd.
                        onDestroy()
                    }
                }
        )

        interstitialManager.setUseCache(useCache)

        interstitialManager.requestAd()
    }

    open fun onAdShow() {}

    fun showAd() {
        interstitialAd?.showAd()
    }

    fun canShowAd(): Boolean {
        // True only when an ad has been stored and the SDK reports it as loaded.
        return interstitialAd != null && interstitialAd?.isAdLoad() == true
    }

    fun onDestroy() {
        // Set before the release so any load callback still pending afterward is discarded.
        isDestroy = true

        interstitialAd?.destroy()
        interstitialAd = null
    }
}
