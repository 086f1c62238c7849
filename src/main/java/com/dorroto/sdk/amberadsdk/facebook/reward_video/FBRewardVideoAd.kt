/*
 * Adapts a com.facebook.ads RewardedVideoAd to the SDK's AmberRewardVideoAdImpl, so the SDK can
 * load, check, show and destroy it like other reward videos. The native ad and its listener are
 * created in the init block, which is why initAd is empty. The registered listener turns each
 * native event into mAdListener and mAdTrackListener calls. Load success and load failure share
 * the base hasCallback flag, so only the first of them is reported per instance.
 */
package com.dorroto.sdk.amberadsdk.facebook.reward_video

import android.content.Context
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import java.lang.ref.WeakReference

class FBRewardVideoAd(
    context: Context,
    adStep: Int,
    adLoadMethod: Int,
    amberAppId: String,
    amberPlacementId: String,
    sdkAppId: String,
    sdkPlacementId: String,
    adListener: IRewardVideoAdListener<IRewardVideoAd?>,
    activityContext: WeakReference<Context?>?
) :
    AmberRewardVideoAdImpl(
        context,
        adStep,
        adLoadMethod,
        50001,
        amberAppId,
        amberPlacementId,
        sdkAppId,
        sdkPlacementId,
        adListener,
        activityContext
    ) {
    /**
     * Built in init from the constructor's sdkPlacementId; load, show, check and destroy all
     * delegate to it.
     */
    private val mRewardedVideoAd: RewardedVideoAd

    override fun initAd() {}

    override fun loadAd() {
        // The SDK listener is told before the native load starts and the tracker after it; the
        // tracker keeps only the first request time.
        mAdListener?.onAdRequest(this)
        mRewardedVideoAd.loadAd()
        mAdTrackListener?.onAdRequest(this@FBRewardVideoAd)
    }

    override fun isAdLoad(): Boolean {
        //isAdLoaded 广告已经加载，可以通过显示展示。
        //isAdInvalidated为true时，调用show报错
        return mRewardedVideoAd.isAdLoaded && !mRewardedVideoAd.isAdInvalidated
    }

    override fun showAd() {
        mRewardedVideoAd.show()
    }

    override fun destroyAd() {
        // The native ad is destroyed first, and notifyAdDestroy is called after that.
        mRewardedVideoAd.destroy()
        notifyAdDestroy()
    }

    init {
        mRewardedVideoAd = RewardedVideoAd(context, sdkPlacementId)
        AmberAdLog.v("FBRewardVideoAd initAd placementId = $mSdkPlacementId")
        // The listener is registered at construction, before any loadAd call can be made.
        mRewardedVideoAd.setAdListener(object : RewardedVideoAdListener {
            override fun onAdLoaded(ad: Ad?) {
                if (!hasCallback) {
                    hasCallback = true
                    mAdListener?.onAdLoadSuccess(this@FBRewardVideoAd)
                    mAdTrackListener?.onAdLoadSuccess(this@FBRewardVideoAd)
                }
            }

            // The SDK's AdError is written out in full because com.facebook.ads.AdError is
            // imported under the same simple name. On failure the tracker gets no call; only
            // mAnalyticsAdapter receives the message.
            override fun onError(ad: Ad?, error: AdError) {
                if (!hasCallback) {
                    hasCallback = true
                    mAdListener?.onAdLoadFailure(
                        com.dorroto.sdk.amberadsdk.ad.error.AdError.create(
                            this@FBRewardVideoAd,
                            error.errorCode,
                            error.errorMessage
                        )
                    )
                    mAnalyticsAdapter?.sendAdError(error.errorMessage)
                }
            }

            // The native impression counts as the video start and also drives the tracker's
            // one-time impression event.
            override fun onLoggingImpression(ad: Ad?) {
                mAdListener?.onRewardVideoStarted(this@FBRewardVideoAd)
                mAdTrackListener?.onAdImpression(this@FBRewardVideoAd)
            }

            override fun onRewardedVideoCompleted() {
                // Completion is reported as both completed and rewarded, in that order.
                mAdListener?.onRewardVideoCompleted(this@FBRewardVideoAd)
                mAdListener?.onRewarded(this@FBRewardVideoAd)
            }

            override fun onAdClicked(ad: Ad?) {
                mAdListener?.onAdClick(this@FBRewardVideoAd)
                mAdTrackListener?.onAdClick(this@FBRewardVideoAd)
            }

            override fun onRewardedVideoClosed() {
                mAdListener?.onAdClosed(this@FBRewardVideoAd)
            }
        })
    }
}
