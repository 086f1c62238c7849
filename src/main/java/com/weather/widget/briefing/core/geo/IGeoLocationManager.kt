/*
 * Declares how callers obtain a single location, search locations by a text key, and keep a set of
 * in-use locations. Most operations come in pairs: a ...Sync method returns its result directly,
 * and a twin method reports through Callback, SearchCallback or ActionCallback. Progress is
 * published as a STATUS_ code through status and statusChangedListener. Failures pass an
 * ERROR_CODE_ value, a message and an optional Throwable to onFail.
 */
package com.weather.widget.briefing.core.geo

import java.util.concurrent.TimeUnit

interface IGeoLocationManager {

    /**
     * Shared defaults for implementations, exposed through latLngDeviation and
     * cacheMaxAge.
     */
    companion object {
        const val LAT_LNG_DEVIATION = 0.03
        /**
         * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
         */
        val DEFAULT_MAX_AGE = TimeUnit.MINUTES.toMillis(15)

        /**
         * Status codes are reported through status and OnStatusChangedListener, and
         * STATUS_FREE (0) is the only idle value.
         */
        const val STATUS_FREE = 0

        const val STATUS_GPS_LOADING = 1
        const val STATUS_GEO_LOADING = 2
        const val STATUS_GEO_CACHE_LOADING = 3
        const val STATUS_GEO_API_LOADING = 4
        const val STATUS_GEO_NET_LOADING = 5
        const val STATUS_GEO_IP_LOADING = 6
        const val STATUS_GEO_SEARCH_LOADING = 7

        /**
         * Error codes start at 11, so none of them collides with the STATUS_ codes 0 to 7.
         */
        const val ERROR_CODE_IS_RUNNING = 11
        const val ERROR_CODE_GPS_ERROR = 12
        const val ERROR_CODE_GEO_NET_ERROR = 13
        const val ERROR_CODE_GEO_IP_ERROR = 14
        const val ERROR_CODE_WITH_OUT_PERMISSION = 15
        const val ERROR_CODE_UN_KNOWN = 16
    }


    fun getAllInUseGeo(callback: SearchCallback)

    fun getAllInUseGeoSync(): List<GeoLocation>

    fun getGeoLocation(callback: Callback)

    fun getGeoLocationSync(): GeoLocation?

    fun searchGeoLocation(key: String, callback: SearchCallback)

    fun searchGeoLocationSync(key: String): List<GeoLocation>

    fun updateGeo(newGeo: GeoLocation)

    fun getPrimarilyGeoSync(): GeoLocation?

    fun changeToPrimarily(geo: GeoLocation, callback: ActionCallback)

    fun changeToPrimarilySync(geo: GeoLocation): Boolean

    fun auto(): IGeoLocationManager

    fun hand(): IGeoLocationManager


    val status: Int

    val latLngDeviation: Double

    var statusChangedListener: OnStatusChangedListener?

    val cacheMaxAge: Long

    fun addGeoInUse(geo: GeoLocation, callback: ActionCallback)

    /**
     * Returns a nullable Long, and ActionCallback.onAction takes the same nullable Long,
     * defaulting to null.
     */
    fun addGeoInUseSync(geo: GeoLocation): Long?

    fun removeGeoFromInUse(geo: GeoLocation, callback: ActionCallback)

    fun removeGeoFromInUseSync(geo: GeoLocation): Boolean

    interface OnStatusChangedListener {
        fun onStatusChanged(status: Int)
    }

    interface Callback {
        fun onSuccess(result: GeoLocation)

        fun onFail(errorCode: Int, errorMsg: String, e: Throwable?)
    }

    interface SearchCallback {
        fun onSearchResult(results: List<GeoLocation>)

        fun onFail(errorCode: Int, errorMsg: String, e: Throwable?)
    }

    interface ActionCallback {
        /**
         * Because of the default, an implementation can call onAction() with no argument, and id
         * is then null.
         */
        fun onAction(id: Long? = null)
    }


}
