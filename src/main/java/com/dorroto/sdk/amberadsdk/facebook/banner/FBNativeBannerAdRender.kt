/*
 * Inflates the fixed flow-banner layout and binds a Facebook NativeBannerAd into it. Text and
 * call-to-action come from the SDK ad, the icon placeholder is swapped for an AdIconView, and the
 * view is registered for interaction. createAdView runs before renderAdView, which ends by
 * starting impression tracking that reports shows to the given listener.
 */
package com.dorroto.sdk.amberadsdk.facebook.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorroto.sdk.amberadsdk.Constant
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener
import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionHelper
import com.dorroto.sdk.amberadsdk.impl.R
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder
import com.dorroto.sdk.amberadsdk.natived.helper.ViewHolderHelper
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout

class FBNativeBannerAdRender(private val listener: IOnAdShowListener<IAd>) {
    /**
     * Maps the layout's child ids to view holder slots; AmberNativeViewHolder.fromViewBinder looks
     * these ids up in each inflated view.
     */
    private val mViewBinder: AmberViewBinder = AmberViewBinder.Builder(R.layout._default_flow_banner_ad_layout_50)
        .titleId(R.id.mFlowBannerTitleTv)
        .textId(R.id.mFlowBannerDescTv)
        .mainImageId(R.id.mFlowBannerMainIv)
        .iconImageId(R.id.mFlowBannerIconIv)
        .callToActionId(R.id.mFlowBannerCtaTv)
        .privacyInformationIconImageId(R.id._ad_options_view)
        .build()

    fun createAdView(context: Context, viewGroup: ViewGroup?): View {
        // The parent is cleared, but inflation uses attachToRoot false, so the returned view is
        // not added to the parent here.
        viewGroup?.removeAllViews()
        return LayoutInflater.from(context).inflate(
            mViewBinder.layoutId,
            viewGroup,
            false
        )
    }

    fun renderAdView(adView: View, fbNativeBannerAd: FBNativeBannerAd) {
        val viewHolder = AmberNativeViewHolder.fromViewBinder(adView, mViewBinder)
        updateAdLayout(viewHolder, fbNativeBannerAd, adView)
    }

    private fun updateAdLayout(
        viewHolder: AmberNativeViewHolder,
        fbNativeBannerAd: FBNativeBannerAd,
        adView: View
    ) {
        val context = viewHolder.mMainView.context
        // Nothing is bound or tracked when the SDK ad is null. unregisterView comes first, so any
        // earlier registration is dropped before this view is registered.
        fbNativeBannerAd.getNativeBannerAd()?.let { nativeBannerAd ->
            nativeBannerAd.unregisterView()
            val adIconView = AdIconView(context)
            viewHolder.mIconImageView?.let {
                ViewHolderHelper.toReplaceView(it, adIconView)
                viewHolder.mIconImageView = it
            }
            viewHolder.mTitleView?.text = nativeBannerAd.advertiserName
            viewHolder.mDescriptionView?.text = nativeBannerAd.adBodyText
            viewHolder.mCallToActionView?.let {
                val adCallToAction = nativeBannerAd.adCallToAction
                // Falls back to "Learn More" when the SDK gives no call-to-action text.
                it.text = adCallToAction ?: "Learn More"
            }

            // Only the call-to-action view is passed as clickable.
            val clickableView = listOf(viewHolder.mCallToActionView)

            nativeBannerAd.registerViewForInteraction(
                viewHolder.mMainView,
                adIconView,
                clickableView
            )

            // Applies only to the wrapper root. Its first child, the inflated layout, is moved
            // inside a NativeAdLayout, which AdOptionsView is built on. The child must be removed
            // from the wrapper first, because an Android view that has a parent cannot be added to
            // another. Without the wrapper, the ad-choices placeholder stays as it is.
            if (adView is FrameLayout && adView.id == Constant.WRAPPER_VIEW_ID) {
                val wrapperView: FrameLayout = adView
                val flowAdView: View = wrapperView.getChildAt(0)
                wrapperView.removeView(flowAdView)
                val nativeAdLayout = NativeAdLayout(context)
                nativeAdLayout.addView(flowAdView)
                wrapperView.addView(nativeAdLayout)
                val adOptionsView: AdOptionsView = AdOptionsView(context, nativeBannerAd, nativeAdLayout)
                ViewHolderHelper.toReplaceView(viewHolder.mAdChoicesImageView, adOptionsView)
            }
            // we start record impression when content initialized
            val mImpressionHelper = ImpressionHelper(fbNativeBannerAd, listener)
            // Each render makes a new helper, which tracks the holder's main view.
            mImpressionHelper.startRecordImpression(viewHolder.mMainView)
        }
    }
}
