/*
 * Turns an ad's identifiers and an impression duration into a flat string map for analytics, and
 * serializes that map to JSON with Gson. Instances come only from create, which reads every field
 * from an IAd. toJson builds on toMap.
 */
package com.dorroto.sdk.amberadsdk.analytics

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.google.gson.Gson

/**
 * The constructor is private, so every instance goes through create; id is the only nullable field
 * and the only public one.
 */
class ImpressionEventInfo private constructor(
    val id: String?,
    private val adStep: String,
    private val adLoadMethod: String,
    private val adTypeId: String,
    private val adPlatformId: String,
    private val appId: String,
    private val placementId: String,
    private val sdkAppId: String,
    private val sdkPlacementId: String,
    private val impressionDuration: Long
) {

    /**
     * A new map is built on every call, so the event time is the moment of the call, not of
     * creation, and two calls on one instance can give different ad_event_time values. Duration is
     * written as its decimal string: 1500 becomes "1500".
     */
    fun toMap(): Map<String, String?> {
        val map = mutableMapOf<String, String?>()
        map[ID] = id
        map[AD_STEP] = adStep
        map[AD_LOAD_METHOD] = adLoadMethod
        map[AD_TYPE_ID] = adTypeId
        map[AD_PLATFORM_ID] = adPlatformId
        map[AD_APP_ID] = appId
        map[AD_UNIT_ID] = placementId
        map[SDK_AD_APP_ID] = sdkAppId
        map[SDK_AD_UNIT_ID] = sdkPlacementId
        map[TIME] = System.currentTimeMillis().toString()
        map[DURATION] = impressionDuration.toString()
        return map
    }

    /**
     * Any exception while building or serializing the map is caught and turned into null, so
     * callers must handle a null result.
     */
    fun toJson(): String? {
        return try {
            val map = toMap()
            Gson().toJson(map)
        } catch (e: Exception) {
            null
        }
    }


    companion object {
        fun create(
            ad: IAd,
            impressionDuration: Long
        ): ImpressionEventInfo {
            // Only ads that implement IAdAnalytics and have a non-null analyticsAdapter get a
            // unique id; all others get null.
            val id = if (ad is IAdAnalytics) {
                ad.analyticsAdapter?.uniqueId
            } else {
                null
            }

            return ImpressionEventInfo(
                id,
                ad.getAdStep().toString(),
                ad.getAdLoadMethod().toString(),
                ad.getAdTypeId().toString(),
                ad.getAdPlatformId().toString(),
                ad.getAmberAppId(),
                ad.getAmberPlacementId(),
                ad.getSdkAppId(),
                ad.getSdkPlacementId(),
                impressionDuration
            )
        }

        private const val ID = "ad_unique_id"
        private const val AD_STEP = "ad_step"
        private const val AD_LOAD_METHOD = "ad_load_method"
        private const val AD_TYPE_ID = "ad_type"
        private const val AD_PLATFORM_ID = "ad_platform"
        private const val AD_APP_ID = "ad_amber_app_id"
        private const val AD_UNIT_ID = "ad_unit_id"
        private const val SDK_AD_APP_ID = "ad_sdk_app_id"
        private const val SDK_AD_UNIT_ID = "ad_placement_id"
        private const val TIME = "ad_event_time"
        private const val DURATION = "duration"
    }
}
