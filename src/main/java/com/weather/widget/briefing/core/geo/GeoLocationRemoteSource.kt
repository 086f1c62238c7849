/*
 * Resolves places from a remote geocoding service in three ways: by a search keyword, by
 * coordinates, and by the device's IP address. Keyword and coordinate lookups both go through
 * getParams, which builds the query and also increments persistent request counters before the
 * request is sent. Those counters come in two independent sets, one for search and one for
 * location, each with a total, a per-day count and a count of active days, all kept in
 * PreferenceManager. The per-day getters reset their stored count when the saved date differs from
 * today. Results are turned into GeoLocation objects, and failures are logged and returned as an
 * empty list or null.
 */
package com.weather.widget.briefing.core.geo

import android.text.TextUtils

import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.net.Method
import com.renrafen.lib.net.NetManager
import com.renrafen.lib.net.Params
import com.renrafen.lib.net.Request
import com.google.gson.Gson
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.utils.formatByYMD
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * The constructor is private, so the companion's instance is the only way to get this object; it
 * keeps no state of its own beyond preferences.
 */
class GeoLocationRemoteSource private constructor(){

    private val TAG = "GeoLocationRemoteSource"

    /** Geocode 远程查询相关请求地址 */
    private val GEO_URL = "/2/json/geocoding"
    private val IP_URL = "/ipcity.php"

    /**
     * Two parallel sets of four preference keys: the first set is for coordinate lookups and the
     * second for keyword searches, and getParams reports both sets on every request.
     */
    companion object {
        /** 定位请求次数统计 */
        const val SHARE_KEY_GEO_REQUEST_COUNT = "share_key_geo_request_count"
        const val SHARE_KEY_GEO_REQUEST_COUNT_IN_DAY = "share_key_geo_request_count_in_day"
        const val SHARE_KEY_GEO_REQUEST_COUNT_IN_DAY_DATE = "share_key_geo_request_count_in_day_date"
        const val SHARE_KEY_GEO_REQUEST_DAYS_COUNT = "share_key_geo_request_days_count"

        /** 搜索请求次数统计 */
        const val SHARE_KEY_GEO_SEARCH_REQUEST_COUNT = "share_key_geo_search_request_count"
        const val SHARE_KEY_GEO_SEARCH_REQUEST_COUNT_IN_DAY = "share_key_geo_search_request_count_in_day"
        const val SHARE_KEY_GEO_SEARCH_REQUEST_COUNT_IN_DAY_DATE = "share_key_geo_search_request_count_in_day_date"
        const val SHARE_KEY_GEO_SEARCH_REQUEST_DAYS_COUNT = "share_key_geo_search_request_days_count"

        /**
         * Created on first access under a lock, so concurrent first callers share one object.
         */
        val instance: GeoLocationRemoteSource by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GeoLocationRemoteSource()
        }
    }

    //region locationBySearch,按关键字查询位置
    /**
     * 按关键字查询位置
     */
    fun getLocationBySearch(keyword: String): List<GeoLocation> {

        // The encoded keyword is sent as "address", while the raw keyword is passed to
        // parseSearchResult below.
        val utfword = URLEncoder.encode(keyword).trim()

        // Passing true makes getParams bump the search counters rather than the location ones; the
        // blank GeoLocation only supplies lang.
        val p = getParams(true, utfword, GeoLocation(), "search")
        Logs.d(TAG, "getLocationBySearch -> begin : param = [$p]")

        // Stays empty when the response is empty or anything throws, so callers get an empty list
        // rather than null on failure.
        val results = mutableListOf<GeoLocation>()

        try {
            val globalConfig = GlobalConfig.getInstance()

            // 8: 定位服务的域名类型
            val url = globalConfig.domainConfig.getDomainUrl(8) + GEO_URL
            val result = NetManager.getInstance().fastRequestString(AppContext.context, url, Method.GET, null, p)

            // An empty response is only logged; nothing is added to results.
            if (TextUtils.isEmpty(result)) {
                val code = if (TextUtils.isEmpty(result)) (GeoLocationManager.RESULT_CODE_ERROR_NET) else (GeoLocationManager.RESULT_CODE_ERROR_API)
                Logs.d(TAG, "getLocationBySearch -> fail : code = $code keyword = $keyword")

            } else {
                results.addAll(GeoLocation.parseSearchResult(keyword, result))
                Logs.d(TAG, "getLocationBySearch -> success : results = [${Gson().toJson(results)}]")
            }
        } catch (e: Exception) {
            Logs.d(TAG, "getLocationBySearch -> Exception", e)
        }

        return results
    }
    //endregion

    //region locationByNet,按经纬度查询位置
    /**
     * 按经纬度查询位置
     */
    fun getLocationByNet(gps: GeoLocation, action: String): GeoLocation? {

        val location = GeoLocation()
        // Passing false counts this as a location request and sends the coordinates of gps; action
        // is forwarded unchanged.
        val params = getParams(false, null, gps, action)
        Logs.d(TAG, "getLocationByNet -> begin : params = [$params]")

        // Anything thrown by this request is not caught here, because the try below wraps only the
        // parsing.
        val result = NetManager.getInstance().fastRequestString(
                AppContext.context,
                GlobalConfig.getInstance().domainConfig.getDomainUrl(8) + GEO_URL,
                Method.GET, null, params
        )

        Logs.d(TAG, "getLocationByNet -> result : result = [$result]")

        // 解析数据
        try {
            // A body that isn't a JSON object throws, which is caught below and turned into null.
            val jsonObject = JSONObject(result)
            val status = jsonObject.optString("status")

            // Success needs status "OK" in any letter case plus a "data" key; only the first
            // element of that array is used.
            if (!TextUtils.isEmpty(status) && status.equals("OK", true) && jsonObject.has("data")) {

                // 获取data, 取数据组[0]->
                val data = jsonObject.optJSONArray("data")
                if (data != null && data.length() > 0) {
                    // 取[0]
                    val info = data.optJSONObject(0)

                    if (info != null) {

                        val cityName = info.optString("city_name")
                        val showName = info.optString("show_name")
                        val longName = info.optString("long_name")

                        // optDouble yields NaN for a missing or non-numeric value, which isValid
                        // is checked against below.
                        val lat = info.optDouble("lat")
                        val lng = info.optDouble("lng")

                        val placeId = info.optString("placeid")
                        val types = info.optString("types")

                        val source = jsonObject.optString("source")

                        location.lat = lat
                        location.lng = lng
                        location.longName = longName
                        location.cityName = cityName
                        location.shownAddressName = showName
                        location.source = source
                        // The whole raw response is stored on the result, not just the selected
                        // element.
                        location.json = result
                        location.placeId = placeId
                        location.types = types
                        // Both timestamps get the same instant, so a fresh result has createTime
                        // equal to updateTime.
                        location.createTime = System.currentTimeMillis()
                        location.updateTime = location.createTime

                        // max-age is only logged; it does not affect the returned location.
                        if (info.has("max-age")) {
                            Logs.d(TAG, "getLocationByNet -> parse_result has max-age:" + info.optLong("max-age"))
                        }

                        // A result is returned only when all three names are non-empty and the
                        // coordinates pass isValid; every other path returns null.
                        if (!TextUtils.isEmpty(location.cityName)
                                && !TextUtils.isEmpty(location.shownAddressName)
                                && !TextUtils.isEmpty(location.longName)
                                && location.isValid()) {

                            // check the validity
                            Logs.d(TAG, "getLocationByNet -> parse_result success: geo = [$location]")

                            return location
                        } else if (!location.isValid()) {

                            Logs.d(TAG, "getLocationByNet -> parse_result fail: lat lng is NAN")

                        } else {
                            Logs.d(TAG, "getLocationByNet -> parse_result fail: info unknown error")
                        }
                        return null

                    } else {
                        Logs.d(TAG, "getLocationByNet -> parse_result fail: info[0] is null")

                    }
                    return null

                } else {
                    Logs.d(TAG, "getLocationByNet -> parse_result fail: info is null")

                }
                return null

            } else {
                Logs.d(TAG, "getLocationByNet -> parse_result fail : status error [" + jsonObject.optString("msg") + "]")
            }

        } catch (e: Exception) {
            Logs.d(TAG, "getLocationByNet -> parse_result fail", e)
        }

        return null
    }
    //endregion

    //region locationByIp,按IP地址获取位置
    /**
     * 按IP地址获取位置
     *
     * [type]固定传 [11001]
     *
     * [cc]表示系统的国家码，空格替换为下划线 [_]
     *
     * [lang]表示的是语言码+国家码的组合形式, 中间统一用下划线 [_] 连接
     *
     * [ftime]为首次打开时间，取不到时不传
     */
    fun getLocationByIp(): GeoLocation? {

        // 封装参数
        val params = HashMap<String, String>().apply {
            // With a default locale of language "en" and country "US", cc is "US" and lang is
            // "en_US"; with an empty country, lang becomes "en_".
            put("type", "11001")
            put("cc", Locale.getDefault().country.replace(" ", "_"))
            put("lang", Locale.getDefault().language + "_" + (Locale.getDefault().country.replace(" ", "_")))
            (GlobalConfig.getInstance().getGlobalConfig("global_config_first_open_time") as String?)?.let {
                if (!TextUtils.isEmpty(it)) {
                    put("ftime", it)
                }
            }
        }

        // Uses the same domain type as the geocoding calls but a different path, and it goes
        // through getParams nowhere, so IP lookups leave the counters untouched.
        val request = Request().setUrl(GlobalConfig.getInstance().domainConfig.getDomainUrl(8) + IP_URL)
                .setMethod(Method.GET)
                .setParams(Params.create(params))
        val response = NetManager.getInstance().request(AppContext.context, request)

        if (response == null) {
            Logs.d(TAG, "getLocationByIp -> Fail: response is null")
            return null
        }

        // A non-successful status is logged with its code and message and yields null.
        return if (response.isSuccessful) {
            val result = response.body.string()
            Logs.d(TAG, "getLocationByIp -> result:$result")

            if (!TextUtils.isEmpty(result)) {
                try {
                    val jsonObject = JSONObject(result)

                    val cityName = jsonObject.optString("cityName")
                    // Missing keys give NaN coordinates and empty names, and the object is
                    // returned without any validity check.
                    val lat = jsonObject.optDouble("latitude")
                    val lng = jsonObject.optDouble("longitude")
                    val countryName = jsonObject.optString("countryName")

                    val location = GeoLocation()
                    location.cityName = cityName
                    location.lat = lat
                    location.shownAddressName = cityName
                    location.lng = lng
                    // For countryName "France" and cityName "Paris" this is "France Paris"; if
                    // both are missing, it is a single space.
                    location.longName = "$countryName $cityName"
                    location.updateTime = System.currentTimeMillis()
                    location.createTime = location.updateTime
                    Logs.d(TAG, "getLocationByIp -> Success: geo=$location")

                    location
                } catch (e: Exception) {
                    Logs.d(TAG, "getLocationByIp -> Fail", e)
                    null
                }

            } else {
                Logs.d(TAG, "getLocationByIp -> Fail: data is nullOrEmpty")
                null
            }
        } else {
            Logs.d(TAG, "getLocationByIp -> Fail: response.code = " + response.code + " ; error : " + response.message)
            null
        }
    }
    //endregion

    //region 组装请求下载参数
    private fun getParams(isSearchRequest: Boolean, addressKey: String?, geo: GeoLocation, action: String?): Params {
        val p = Params.create()

        // Every call counts as one request. Each branch raises its own total and daily counters
        // before the parameters are built, and its days counter on the first request of a day.
        if (isSearchRequest) {
            saveSearchRequestCount(getSearchRequestCount() + 1)
            saveSearchRequestCountInDay(getSearchRequestCountInDay() + 1)
            // On the first request of a new day, the getter has just reset the daily count to 0,
            // so the save stores 1; the re-read then returns 1 and the days counter goes up by
            // one. A second request that day reads 2 and leaves days alone.
            if (getSearchRequestCountInDay() == 1L) saveSearchRequestDaysCount(getSearchRequestDaysCount() + 1)

        } else {
            saveRequestCount(getRequestCount() + 1)
            saveRequestCountInDay(getRequestCountInDay() + 1)
            if (getRequestCountInDay() == 1L) saveRequestDaysCount(getRequestDaysCount() + 1)
        }
        // The location daily counter is read even on search requests, and that read can itself
        // reset the stored daily value if the date has changed.
        val dailyDatCount = getRequestCountInDay()
        val totalCount = getRequestCount()
        val daysCount = getRequestDaysCount()

        // Unix time in seconds; the same string is sent as "time" and mixed into the token, so the
        // two must match.
        val time = (System.currentTimeMillis() / 1000L).toString()

        val searchDailyDatCount = getSearchRequestCountInDay()
        val searchTotalCount = getSearchRequestCount()
        val searchDaysCount = getSearchRequestDaysCount()

        var lat: String? = null
        var lng: String? = null

        if (isSearchRequest) {
            p.set("address", addressKey)
        } else {
            // Coordinates are sent as Double.toString, so 31.2 becomes "31.2" and a NaN becomes
            // "NaN".
            lat = geo.lat.toString()
            lng = geo.lng.toString()
            p.set("lat", lat)
            p.set("lng", lng)
        }
        p.set("lang", geo.lang)
        p.set("time", time)
        p.set("p", "10")
        // lat and lng are set only in the coordinate branch, so keyword searches carry no token
        // parameter.
        if (lat != null && lat.isNotEmpty() && lng != null && lng.isNotEmpty()) {
            p.set("token", getToken(geo.lang, isSearchRequest, addressKey, lat, lng, time))
        }

        p.set("action", action)
        // Daily, total and days counts for location (l_*) and search (s_*) requests are sent on
        // every request, whichever kind it is.
        p.set("l_t_count", dailyDatCount.toString())
        p.set("l_a_count", totalCount.toString())
        p.set("l_days", daysCount.toString())
        p.set("s_t_count", searchDailyDatCount.toString())
        p.set("s_a_count", searchTotalCount.toString())
        p.set("s_days", searchDaysCount.toString())

        return p
    }
    //endregion

    //region 定位当天诊断项的数据相关
    private fun saveRequestDate(date: String) {
        PreferenceManager.getInstance(AppContext.context).putString(SHARE_KEY_GEO_REQUEST_COUNT_IN_DAY_DATE, date)
    }

    private fun getRequestCount(): Long {
        return PreferenceManager.getInstance(AppContext.context).getLong(SHARE_KEY_GEO_REQUEST_COUNT)
    }

    private fun saveRequestCount(count: Long) {
        PreferenceManager.getInstance(AppContext.context).putLong(SHARE_KEY_GEO_REQUEST_COUNT, count)
    }

    /**
     * Returns today's location request count. As a side effect, if the stored date is not today,
     * it saves today's date, stores 0 and returns 0, so the first read after midnight starts a new
     * day.
     */
    private fun getRequestCountInDay(): Long {
        var requestCountInDay: Long = 0
        val dateString = Calendar.getInstance().time.formatByYMD()

        if (dateString == requestDate) {
            requestCountInDay = PreferenceManager.getInstance(AppContext.context).getLong(SHARE_KEY_GEO_REQUEST_COUNT_IN_DAY)
        } else {
            // The !! assumes formatByYMD returns non-null; a null here would throw.
            saveRequestDate(dateString!!)
            saveRequestCountInDay(0)
        }
        return requestCountInDay
    }

    private fun saveRequestCountInDay(count: Long) {
        PreferenceManager.getInstance(AppContext.context).putLong(SHARE_KEY_GEO_REQUEST_COUNT_IN_DAY, count)
    }

    /**
     * Read from preferences on each access, with no caching, so a date saved just before is seen
     * at once.
     */
    private val searchRequestDate: String?
        get() = PreferenceManager.getInstance(AppContext.context).getString(SHARE_KEY_GEO_SEARCH_REQUEST_COUNT_IN_DAY_DATE)

    private fun saveSearchRequestDate(date: String) {
        PreferenceManager.getInstance(AppContext.context).putString(SHARE_KEY_GEO_SEARCH_REQUEST_COUNT_IN_DAY_DATE, date)
    }

    private val requestDate: String?
        get() = PreferenceManager.getInstance(AppContext.context).getString(SHARE_KEY_GEO_REQUEST_COUNT_IN_DAY_DATE)

    private fun getSearchRequestCount(): Long {
        return PreferenceManager.getInstance(AppContext.context).getLong(SHARE_KEY_GEO_SEARCH_REQUEST_COUNT)
    }

    private fun saveSearchRequestCount(count: Long) {
        PreferenceManager.getInstance(AppContext.context).putLong(SHARE_KEY_GEO_SEARCH_REQUEST_COUNT, count)
    }


    /**
     * Works the same way as getRequestCountInDay but on the search keys, so the two daily counters
     * roll over independently.
     */
    private fun getSearchRequestCountInDay(): Long {
        var requestCountInDay: Long = 0
        val dateString = Calendar.getInstance().time.formatByYMD()

        if (dateString == searchRequestDate) {
            requestCountInDay = PreferenceManager.getInstance(AppContext.context).getLong(SHARE_KEY_GEO_SEARCH_REQUEST_COUNT_IN_DAY)
        } else {
            saveSearchRequestDate(dateString!!)
            saveSearchRequestCountInDay(0)
        }
        return requestCountInDay
    }

    private fun saveSearchRequestCountInDay(count: Long) {
        PreferenceManager.getInstance(AppContext.context).putLong(SHARE_KEY_GEO_SEARCH_REQUEST_COUNT_IN_DAY, count)
    }

    /**
     * Incremented only by getParams, on a day's first location request.
     */
    private fun getRequestDaysCount(): Long {
        return PreferenceManager.getInstance(AppContext.context).getLong(SHARE_KEY_GEO_REQUEST_DAYS_COUNT)
    }

    /**
     * Incremented only by getParams, on a day's first search request.
     */
    private fun getSearchRequestDaysCount(): Long {
        return PreferenceManager.getInstance(AppContext.context).getLong(SHARE_KEY_GEO_SEARCH_REQUEST_DAYS_COUNT)
    }

    private fun saveRequestDaysCount(count: Long) {
        PreferenceManager.getInstance(AppContext.context).putLong(SHARE_KEY_GEO_REQUEST_DAYS_COUNT, count)
    }

    private fun saveSearchRequestDaysCount(count: Long) {
        PreferenceManager.getInstance(AppContext.context).putLong(SHARE_KEY_GEO_SEARCH_REQUEST_DAYS_COUNT, count)
    }
    //endregion

    //region 生成签名
    /**
     * 生成签名
     */
    private fun getToken(locale: String, isSearchRequest: Boolean, search: String?, lat: String?, lng: String?, time: String): String {
        val stringBuffer = StringBuilder()
        try {
            val md5 = MessageDigest.getInstance("MD5")
            // In the search form, a null search would be concatenated as the text "null";
            // getParams only calls this with coordinates.
            val content = locale +
                    (if (isSearchRequest) search else lat + lng) +
                    time + "YOUR_TOKEN_SALT"
            md5.update(content.toByteArray())
            val byteArray = md5.digest()
            for (aByteArray in byteArray) {
                // Kotlin infix calls bind tighter than "<", so this tests (byte and 0xff) < 0x10;
                // byte 5 becomes "05", and byte -3 masks to 253, giving "fd".
                if (aByteArray.toInt() and 0xff < 0x10) {
                    stringBuffer.append("0" + Integer.toHexString(aByteArray.toInt() and 0xFF))
                } else {
                    stringBuffer.append(Integer.toHexString(aByteArray.toInt() and 0xFF))
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            // If MD5 is unavailable, the builder stays empty and an empty token is returned and
            // sent.
            e.printStackTrace()
        }

        return stringBuffer.toString()
    }
    //endregion

}
