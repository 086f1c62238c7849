/*
 * Wraps a Facebook Audience Network NativeBannerAd as an Amber banner ad. Construction calls
 * initAd, which builds the SDK ad for mSdkPlacementId and passes its callbacks on to mAdListener
 * and mAdTrackListener. loadAd starts the request. getAdView inflates and binds the view once
 * through FBNativeBannerAdRender.
 */
package com.dorroto.sdk.amberadsdk.facebook.banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog
import com.dorroto.sdk.amberadsdk.view.AdViewWrapper
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import java.lang.ref.WeakReference

/**
 * 50001 is passed to the base class as the ad platform id.
 */
class FBNativeBannerAd(
    context: Context,
    adStep: Int,
    adLoadMethod: Int,
    amberAppId: String,
    amberPlacementId: String,
    sdkAppId: String,
    sdkPlacementId: String,
    bannerSize: Int,
    activityContext: WeakReference<Context>?,
    adListener: IBannerAdListener<*>
) : AmberBannerAdImpl(
    context,
    adStep,
    adLoadMethod,
    50001,
    amberAppId,
    amberPlacementId,
    sdkAppId,
    sdkPlacementId,
    bannerSize,
    activityContext,
    adListener
) {

    private var mNativeBannerAd: NativeBannerAd? = null
    /**
     * The banner listener must also implement IOnAdShowListener, or this cast throws
     * ClassCastException during construction; the render reports shows through it.
     */
    @Suppress("UNCHECKED_CAST")
    private val mAdRender: FBNativeBannerAdRender = FBNativeBannerAdRender(adListener as IOnAdShowListener<IAd>)

    init {
        initAd()
    }

    override fun initAd() {
        AmberAdLog.v(TAG + " initAd placementId = " + mSdkPlacementId)
        // Any earlier SDK ad is destroyed first, so re-initialising never leaves two instances
        // behind.
        mNativeBannerAd?.let {
            it.destroy()
            mNativeBannerAd = null
        }
        mNativeBannerAd = NativeBannerAd(mContext, mSdkPlacementId)
        mNativeBannerAd!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: com.facebook.ads.Ad) {

            }

            override fun onAdLoaded(ad: com.facebook.ads.Ad) {
                // Only the first of onAdLoaded or onError is forwarded, because both set
                // hasCallback and check it first.
                if (!hasCallback) {
                    hasCallback = true
                    mAdListener.onAdLoadSuccess(this@FBNativeBannerAd)
                    mAdTrackListener.onAdLoadSuccess(this@FBNativeBannerAd)
                }
            }

            override fun onAdClicked(ad: com.facebook.ads.Ad) {
                mAdListener.onAdClick(this@FBNativeBannerAd)
                mAdTrackListener.onAdClick(this@FBNativeBannerAd)
            }

            // SDK impressions go only to the track listener; mAdListener hears about shows from
            // the render's impression tracking instead.
            override fun onLoggingImpression(ad: com.facebook.ads.Ad) {
                mAdTrackListener.onAdImpression(this@FBNativeBannerAd)
            }

            override fun onError(ad: com.facebook.ads.Ad, adError: AdError) {
                if (!hasCallback) {
                    hasCallback = true
                    mAdListener.onAdLoadFailure(
                        com.dorroto.sdk.amberadsdk.ad.error.AdError.create(
                            this@FBNativeBannerAd,
                            adError.errorCode,
                            adError.errorMessage
                        )
                    )
                    mAnalyticsAdapter.sendAdError(adError.errorMessage)
                }
            }
        })
    }

    /**
     * Both listeners hear of the request even when no SDK ad exists. The app listener is told
     * before the SDK load starts, the track listener after.
     */
    override fun loadAd() {
        AmberAdLog.v(TAG + " loadAd")
        mAdListener.onAdRequest(this)
        mNativeBannerAd?.let {
            it.loadAd()
        }
        mAdTrackListener.onAdRequest(this)
    }

    override fun getAdView(viewParent: ViewGroup?): View? {
        // The view is built once and cached, and later calls return it and ignore viewParent. The
        // inflated layout is wrapped in an AdViewWrapper unless it already is one, and rendering
        // works on that wrapper.
        if (adView == null) {
            var nativeAdView = mAdRender.createAdView(mContext, viewParent)
            if (nativeAdView !is AdViewWrapper) {
                nativeAdView = AdViewWrapper(mContext, ad = this, adView = nativeAdView)
            }
            adView = nativeAdView
            mAdRender.renderAdView(adView!!, this)
        }
        return adView
    }

    override fun destroyAd() {
        if (mNativeBannerAd != null) {
            mNativeBannerAd!!.destroy()
        }
        notifyAdDestroy()
    }

    fun getNativeBannerAd(): NativeBannerAd? {
        return mNativeBannerAd
    }
}
