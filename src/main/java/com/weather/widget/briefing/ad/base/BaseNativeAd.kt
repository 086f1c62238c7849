/*
 * Shows a native ad inside a container passed in by the caller and keeps the container's height in
 * step with the ad. loadAd builds an ad manager whose listener drives the container through three
 * stages. When the ad chain starts, the container reserves a fixed default height. When an ad view
 * arrives, the view is swapped in and the container takes the view's measured height. On failure,
 * the container is emptied and hidden. The isLoading flag and the optionally cached adView are the
 * shared state, and a cached view is reattached instead of making a new request when reuse is
 * asked for.
 */
package com.weather.widget.briefing.ad.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dorroto.sdk.amberadsdk.manager.AmberNativeManager
import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder
import com.weather.widget.briefing.ad.imp.SimpleAmberNativeAdListener
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.dp

/**
 * Description Native Ad基类
 */
abstract class BaseNativeAd(private val appId: String, private val unitId: String,
                            internal val defaultHeight: Int = 302f.dp.toInt()) {
    /**
     * Set only when a load ran with isReuseView true; a later reuse call reattaches this view
     * instead of requesting a new ad.
     */
    private var adView: View? = null
    /**
     * Held per instance, so separate BaseNativeAd objects track their loads independently.
     */
    private var isLoading: Boolean = false

    fun loadAd(context: Context, adRoot: ViewGroup, isReuseView: Boolean = false) {
        // Guards against overlapping requests; the flag clears on load (a null ad view counts as
        // a failure), on failure, or on reuse.
        if (isLoading) return
        isLoading = true
        val nativeAdManager = AmberNativeManager(
                context, appId, unitId,
                getViewBinder(),
                object : SimpleAmberNativeAdListener(unitId) {
                    override fun onNativeAdChainBeginRun(impl: IAmberNativeManager?) {
                        super.onNativeAdChainBeginRun(impl)
                        // Lets the manager place its placeholder view in the container before the
                        // ad arrives.
                        impl?.addSpaceViewToAdLayout(adRoot)
                        /*
                         * 直接加载高度
                         */
                        adRoot.post {
                            val nativeAdCacheHeight = getLastNativeAdHeight(context)
                            // Posted to the container's message queue; the container takes
                            // defaultHeight (302 dp unless a subclass passes another value) until
                            // the real ad size is known.
                            adRoot.layoutParams.height = defaultHeight
                        }
                    }

                    override fun onNativeAdLoaded(amberNativeAd: AmberNativeAd?) {
                        super.onNativeAdLoaded(amberNativeAd)
                        val adView = amberNativeAd?.getAdView(adRoot)
                        if (adView != null) {
                            adRoot.visibility = View.VISIBLE
                            // Clears the placeholder added at chain start before the ad view is
                            // inserted.
                            adRoot.removeAllViews()
                            adRoot.addView(adView)
                            if (isReuseView) {
                                this@BaseNativeAd.adView = adView
                            }
                            isLoading = false
                            //重新调整高度
                            adView.post {
                                // The height is read inside post because a view reports zero until
                                // it has been laid out; the measured value is also saved, so
                                // getLastNativeAdHeight returns it later.
                                adRoot.layoutParams.height = adView.height
                                updateLastNativeAdHeight(context, adView.height)
                                Logs.d(msg = "实际高度：${adView.height}")
                            }
                        } else {
                            // A loaded ad without a view is handled as a failure.
                            onNativeAdFailed("ad view is null")
                        }
                    }

                    override fun onNativeAdImpression(amberNativeAd: AmberNativeAd?) {
                        super.onNativeAdImpression(amberNativeAd)
                        onAdShow()
                    }

                    override fun onNativeAdRequest(amberNativeAd: AmberNativeAd?) {
                        super.onNativeAdRequest(amberNativeAd)
                        onAdRequest()
                    }

                    override fun onNativeAdFailed(errorMsg: String?) {
                        super.onNativeAdFailed(errorMsg)
                        // Only the view changes are posted; isLoading is cleared straight away,
                        // before the posted hide runs.
                        adRoot.post {
                            adRoot.removeAllViews()
                            // WRAP_CONTENT undoes the fixed height set at chain start, so the
                            // container no longer reserves that space.
                            adRoot.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            adRoot.visibility = View.GONE
                        }
                        isLoading = false
                    }
                }
        )
        // The manager is built on every call, but requestAd runs only when there is no cached view
        // or reuse was not asked for.
        if (adView != null && isReuseView) {
            (adView?.parent as? ViewGroup)?.removeAllViews()
            adRoot.visibility = View.VISIBLE
            adRoot.removeAllViews()
            adRoot.addView(adView)
            isLoading = false
        } else {
            nativeAdManager.requestAd()
        }
    }

    /**
     * Returns 0 when no height has been saved yet.
     */
    internal fun getLastNativeAdHeight(context: Context): Int {
        return context.getSharedPreferences("weather-ad", Context.MODE_PRIVATE)
                .getInt("native_ad_h", 0)
    }

    internal fun updateLastNativeAdHeight(context: Context, h: Int) {
        context.getSharedPreferences("weather-ad", Context.MODE_PRIVATE)
                .edit()
                .putInt("native_ad_h", h)
                .apply()
    }

    /**
     * Supplies the layout mapping the manager uses to build the ad view.
     */
    abstract fun getViewBinder(): AmberViewBinder

    /**
     * Hook run on each ad request reported by the listener; it does nothing by default.
     */
    open fun onAdRequest() {

    }

    /**
     * Hook run when the ad records an impression; it does nothing by default.
     */
    open fun onAdShow() {

    }
}
