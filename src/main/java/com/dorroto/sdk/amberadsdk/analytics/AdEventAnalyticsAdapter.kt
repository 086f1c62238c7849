package com.dorroto.sdk.amberadsdk.analytics

import android.content.Context
import com.dorroto.sdk.amberadsdk.statistical.AdsStatisticalManager
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Sends one ad's request, fill and error events to the SDK's channel, each tagged with the ad's
 * ids and with this adapter's unique id.
 */
class AdEventAnalyticsAdapter(
    private val adStep: Int,
    private val context: Context,
    private val adPlatformId: Int,
    private val amberAppId: String?,
    private val amberPlacementId: String?,
    private val sdkAppId: String?,
    private val sdkPlacementId: String?,
    private val adTypeId: Int,
    private val adLoadMethod: Int,
    activityContext: WeakReference<Context>?
) {
    /**
     * One id per adapter, so the request, fill and error events of one ad can be joined.
     */
    val uniqueId: String = UUID.randomUUID().toString()

    fun sendAdRequest() {
        sendEvent("lib_ad_request", null)
    }

    fun sendAdFill(isFill: Boolean) {
        sendEvent("lib_ad_fill", mapOf("fill" to isFill.toString()))
    }

    /**
     * The network's error code (or message) for a failed load.
     */
    fun sendAdError(error: String?) {
        // A null error is sent as an empty string.
        sendEvent("lib_ad_error", mapOf("error" to (error ?: "")))
    }

    /**
     * A load that gave no result in time.
     */
    fun sendTimeoutAdError(error: String?) {
        // Uses the same event name as sendAdError; only the timeout key tells the two apart.
        sendEvent("lib_ad_error", mapOf("error" to (error ?: ""), "timeout" to "true"))
    }

    private fun sendEvent(event: String, extras: Map<String, String>?) {
        val params = AdAnalyticsUtils.getDefaultHashMap(context)
        params["ad_unique_id"] = uniqueId
        params["ad_step"] = adStep.toString()
        params["ad_load_method"] = adLoadMethod.toString()
        params["ad_type"] = adTypeId.toString()
        params["ad_platform"] = adPlatformId.toString()
        params["ad_amber_app_id"] = amberAppId ?: ""
        params["ad_unit_id"] = amberPlacementId ?: ""
        params["ad_sdk_app_id"] = sdkAppId ?: ""
        params["ad_placement_id"] = sdkPlacementId ?: ""
        // Extras go in last, so they overwrite any default key of the same name.
        extras?.let { params.putAll(it) }
        AdsStatisticalManager.getInstance().sendEvent(context, 32, event, params)
    }
}
