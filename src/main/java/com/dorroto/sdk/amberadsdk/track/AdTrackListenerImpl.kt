/*
 * Gathers tracking data for one ad in a single Bundle and passes it to FirebaseAnalyticsEvent as
 * events. The constructor fills the bundle with the ad's identifiers and a random unique_id.
 * onAdRequest and onAdLoadSuccess only record times; onAdImpression uses those times to work out
 * latencies and then sends bi_ad_impression. The volatile flags let request, load and impression
 * act at most once per instance, while every onAdClick sends bi_ad_click. The bundle is reused, so
 * later events carry keys written by earlier ones.
 */
package com.dorroto.sdk.amberadsdk.track

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.renrafen.lib.tools.MD5Util
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.module.ModuleConfig
import com.dorroto.sdk.amberadsdk.utils.FirebaseAnalyticsEvent
import com.dorroto.sdk.amberadsdk.utils.IdUtil
import com.dorroto.sdk.amberadsdk.utils.NetUtil
import java.util.UUID

class AdTrackListenerImpl(private val context: Context, private val ad: IAd) {
    private val mEventBundle: Bundle

    private var mRequestTime: Long = 0
    private var mLoadedTime: Long = 0
    private var mImpressionTime: Long = 0

    @Volatile
    private var hasRequestCallback: Boolean = false
    @Volatile
    private var hasLoadSuccessCallback: Boolean = false
    @Volatile
    private var hasAdImpressionCallback: Boolean = false

    private val uniqueId: String


    init {
        // The id hashes the current time, a random UUID and the device id, so two trackers for the
        // same ad get different ids.
        uniqueId = MD5Util.MD5(System.currentTimeMillis().toString() + "_" + UUID.randomUUID().toString()
                + "_" + IdUtil.getDeviceId(context))
        //初始化默认数据
        mEventBundle = Bundle()

        mEventBundle.putString("unique_id", uniqueId)
        mEventBundle.putString("app_id", ad.amberAppId)
        mEventBundle.putString("placement_id", ad.amberPlacementId)
        mEventBundle.putString("unit_id", ad.sdkPlacementId)
        mEventBundle.putString("ad_type", ad.adTypeId.toString())
        mEventBundle.putString("platform_id", ad.adPlatformId.toString())
        mEventBundle.putString("load_method", ad.adLoadMethod.toString())
        // step is stored as an Int, while the other numeric ids are stored as strings.
        mEventBundle.putInt("step", ad.adStep)

        val config = ModuleConfig.getInstance()
        mEventBundle.putString("sdk_version_code", config.maxVersionCodeStr)
    }

    fun onAdRequest(ad: IAd) {
        if (!hasRequestCallback) {
            this.hasRequestCallback = true

            this.mRequestTime = System.currentTimeMillis()
        }
    }

    fun onAdLoadSuccess(ad: IAd) {
        if (!hasLoadSuccessCallback) {
            this.hasLoadSuccessCallback = true

            this.mLoadedTime = System.currentTimeMillis()
        }
    }

    fun onAdImpression(ad: IAd) {
        if (!hasAdImpressionCallback) {
            hasAdImpressionCallback = true

            mImpressionTime = System.currentTimeMillis()

            mEventBundle.putString("net", NetUtil.getNetTypeName(context))
            mEventBundle.putLong("life_count", TrackPreference.updateAdImpressionCount4InLife(context))
            mEventBundle.putLong("day_count", TrackPreference.updateAdImpressionCount4CurrentDay(context))
            // Request at 1000 ms, load at 1800 ms and impression at 2500 ms give req_fill_time 800
            // and fill_imp_time 700.
            mEventBundle.putLong("req_fill_time", mLoadedTime - mRequestTime)
            mEventBundle.putLong("fill_imp_time", mImpressionTime - mLoadedTime)


            sendEvent("bi_ad_impression")
        }
    }

    fun onAdClick(ad: IAd) {
        // This overwrites the net and count keys left by the impression; click counts are kept
        // apart from impression counts in TrackPreference.
        mEventBundle.putString("net", NetUtil.getNetTypeName(context))
        mEventBundle.putLong("life_count", TrackPreference.updateAdClickCount4InLife(context))
        mEventBundle.putLong("day_count", TrackPreference.updateAdClickCount4CurrentDay(context))

        sendEvent("bi_ad_click")
    }


    /**
     * 变换
     */
    private fun transform(txt: String?): String {
        if (txt != null) {
            val regex = "[^\\d^a-z^A-Z^_]"
            return txt.replace(regex, "_")
        }
        return ""
    }

    private fun sendEvent(event: String) {
        FirebaseAnalyticsEvent.onEvent(event, mEventBundle)
        // Every sent event is logged at error level with the full bundle.
        Log.e("AdTrackListenerImpl", "$event==>$mEventBundle")
    }


}
