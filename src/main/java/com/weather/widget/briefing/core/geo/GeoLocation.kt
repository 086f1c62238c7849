/*
 * Models a place as a Room row keyed by latitude, longitude and language, with flags for the
 * system-located, in-use and primary entries, plus display names and raw JSON. parseSearchResult
 * turns a search response into these objects and keeps only those that pass isValid. sameAs
 * matches by coordinates within a tolerance, while equals and hashCode need exact coordinates and
 * the same lang. cloneNewLocationInto lets a stored row take new data but keep its id, and error
 * builds a placeholder whose cityName holds a message.
 */
package com.weather.widget.briefing.core.geo

import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.utils.Logs
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs

/**
 * Because of the unique index, saving through GeoLocationDao.save with REPLACE deletes any row
 * that has the same lat, lng and lang. The default lang comes from the default Locale as
 * language_country, for example en_US.
 */
@Entity(tableName = GeoLocation.TABLE_NAME, indices = [Index(value = ["lat", "lng", "lang"], unique = true)])
data class GeoLocation @JvmOverloads constructor(
    //主要的查找条件
    var lat: Double = Double.NaN,
    //主要的查找条件
    var lng: Double = Double.NaN,
    //主要的查找条件
    var lang: String = Locale.getDefault().language + "_" + Locale.getDefault().country.replace(" ", "_"),
) {
    /**
     * 用来说明是不是系统定位
     */
    var isLocateData: Boolean = false

    /**
     * 一组经纬度可能出现几条数据，以其中的更新时间最新的一条为准
     */
    var updateTime: Long = 0

    /**
     * 被删除就不显示了
     */
    var inUse: Boolean = false

    /**
     * 被设置成主城市
     */
    var isPrimarily: Boolean = false

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var cityName: String = ""
    var longName: String = ""
    var placeId: String = ""
    var types: String = ""
    var shownAddressName: String = ""
    var source: String = ""

    var createTime: Long = 0
    var json: String = ""

    /**
     * True once the current time passes updateTime plus the manager's cacheMaxAge, so a row with
     * updateTime 0 is treated as written at the epoch.
     */
    fun isExpired(): Boolean {
        return System.currentTimeMillis() > updateTime + GeoLocationManager.instance.cacheMaxAge
    }

    /**
     * [obj] 与自身的经纬度相差都小于 0.03 且 [lang] 相同时返回 true
     */
    fun sameAs(obj: GeoLocation?): Boolean {
        // NaN coordinates or an empty lang on this object give false. A NaN in obj makes abs
        // return NaN, so the comparisons fail. The bounds are strict, unlike the inclusive range
        // in findByLatLng.
        return obj != null && !lat.isNaN() && !lng.isNaN() && lang.isNotEmpty() &&
                abs(obj.lat - this.lat) < IGeoLocationManager.LAT_LNG_DEVIATION &&
                abs(obj.lng - this.lng) < IGeoLocationManager.LAT_LNG_DEVIATION &&
                TextUtils.equals(this.lang, obj.lang)
    }

    /**
     * 经纬度有效且城市名不为空
     */
    fun isValid(): Boolean {
        return !lat.isNaN() && !lng.isNaN() && !cityName.isNullOrEmpty()
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * 用 [newGeo] 的数据覆盖自身，数据库的 [id] 不会被修改
     */
    fun cloneNewLocationInto(newGeo: GeoLocation) {
        // Copying lat, lng and lang changes equals and hashCode, so do not call this on an object
        // held as a key in a hash-based set or map.
        this.cityName=newGeo.cityName
        this.createTime=newGeo.createTime
        this.inUse=newGeo.inUse
        this.isLocateData=newGeo.isLocateData
        this.isPrimarily=newGeo.isPrimarily
        this.json=newGeo.json
        this.lang=newGeo.lang
        this.lat=newGeo.lat
        this.lng=newGeo.lng
        this.longName=newGeo.longName
        this.placeId=newGeo.placeId
        this.shownAddressName=newGeo.shownAddressName
        this.source=newGeo.source
        this.types=newGeo.types
        this.updateTime=newGeo.updateTime
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeoLocation) return false

        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, the same as
        // Double.hashCode, so equals and hashCode agree. id, names and flags are ignored.
        if (lat.compareTo(other.lat) != 0) return false
        if (lng.compareTo(other.lng) != 0) return false
        return lang == other.lang
    }

    override fun hashCode(): Int {
        var result = lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + lang.hashCode()
        return result
    }

    companion object {
        const val TABLE_NAME = "geo_location"

        fun parseSearchResult(keyword: String, result: String): List<GeoLocation> {
            Logs.d(
                "GeoLocation",
                "parseSearchResult -> keyword = $keyword  result = $result"
            )
            val geoList = ArrayList<GeoLocation>()
            try {
                val response = JSONObject(result)
                val status = response.optString("status")
                // The result is an empty list unless status equals OK, ignoring case, and a data
                // key exists. A data value that is not an array also gives an empty list.
                if (TextUtils.isEmpty(status) || !status.equals("OK", true) || !response.has("data")) {
                    Logs.d(
                        "GeoLocation",
                        "parseSearchResult -> status = $status "
                    )
                    return geoList
                }

                val dataList = response.optJSONArray("data")
                if (dataList == null) {
                    Logs.d(
                        "GeoLocation",
                        "parseSearchResult -> data is null"
                    )
                    return geoList
                }

                val size = dataList.length()
                for (i in 0 until size) {
                    val obj = dataList.optJSONObject(i)
                    val geo = GeoLocation()
                    // optDouble returns NaN for a missing field, so an item without lat or lng
                    // fails isValid below and is dropped. optString returns an empty string for a
                    // missing field.
                    geo.lat = obj.optDouble("lat")
                    geo.lng = obj.optDouble("lng")
                    geo.longName = obj.optString("long_name")
                    geo.cityName = obj.optString("city_name")
                    geo.shownAddressName = obj.optString("show_name")

                    if (TextUtils.isEmpty(geo.cityName)) {
                        val additional = HashMap<String, String>()
                        additional["name"] = keyword
                    }
                    // Without city_name, long_name fills both cityName and shownAddressName,
                    // replacing show_name. For example, long_name Paris with an empty city_name
                    // gives cityName Paris and shownAddressName Paris.
                    if (TextUtils.isEmpty(geo.cityName)) {
                        geo.cityName = geo.longName
                        geo.shownAddressName = geo.longName
                    }
                    if (geo.isValid()) {
                        Logs.d(
                            "GeoLocation",
                            "parseSearchResult -> success: geo=[$geo]"
                        )
                        geoList.add(geo)
                    } else {
                        Logs.d(
                            "GeoLocation",
                            "parseSearchResult -> fail: geo is inValid. geo=[$geo]"
                        )
                    }
                }
            } catch (e: JSONException) {
                // A JSONException stops parsing, but items added before it are still returned, so
                // the list can be partial.
                Logs.d(
                    "GeoLocation",
                    "parseSearchResult -> JSONException",
                    e
                )
            }
            return geoList
        }

        /**
         * Coordinates stay NaN, so the result fails isValid and sameAs; only cityName carries the
         * resource text.
         */
        fun error(@StringRes resId: Int): GeoLocation {
            val location = GeoLocation()
            val errorText = AppContext.context.resources.getString(resId)
            location.cityName = errorText
            return location
        }
    }

}
