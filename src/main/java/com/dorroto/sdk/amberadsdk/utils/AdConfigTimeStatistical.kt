/*
 * Measures how long loading the ad configuration takes and reports one "ad_config_load_time" event
 * to two statistics managers. The clock starts when an instance is built, so it should be created
 * just before the request. After that, either onLoadSuccess then onParseSuccess or onParseFailure,
 * or onLoadFailure alone, ends the measurement and sends the event. The first-send flag is read
 * from AdPreferenceManager and updated there once, in the constructor, before any event is sent.
 */
package com.dorroto.sdk.amberadsdk.utils

import android.content.Context
import android.os.SystemClock
import com.renrafen.lib.statistical.StatisticalManager
import com.renrafen.lib.statistical.facebook.FacebookEvent
import com.dorroto.sdk.amberadsdk.analytics.AdAnalyticsUtils
import com.dorroto.sdk.amberadsdk.manager.AdPreferenceManager
import com.dorroto.sdk.amberadsdk.statistical.AdsStatisticalManager

class AdConfigTimeStatistical(private val context: Context) {

    // 记录时间
    private val startTime = SystemClock.elapsedRealtime()
    /**
     * Stays 0 if a parse callback runs without an earlier onLoadSuccess, and is then reported as
     * 0.
     */
    private var loadTime = 0L
    private val isFirstSend: Boolean

    init {
        // 判断以前是否发送过
        isFirstSend = AdPreferenceManager.isAdConfigStatisticalNeedSend(context)
        // 如果是首次发送，则会修改为已经上报过
        if (isFirstSend) {
            AdPreferenceManager.updateIsAdConfigStatisticalNeedSend(context)
        }
    }

    /**
     * 记录下载成功，也就是有数据返回了
     */
    fun onLoadSuccess() {
        loadTime = SystemClock.elapsedRealtime() - startTime
    }

    /**
     * 解析成功
     */
    fun onParseSuccess() {
        sendAdConfigLoadTime(true, "")
    }

    /**
     * 解析失败
     */
    fun onParseFailure(failureReason: String?) {
        sendAdConfigLoadTime(false, failureReason)
    }

    /**
     * 请求失败/下载失败
     */
    fun onLoadFailure(failureReason: String?) {
        loadTime = SystemClock.elapsedRealtime() - startTime
        sendAdConfigLoadTime(false, failureReason)
    }

    /**
     * 如果isSuccess true是成功数据，使用loadTime为下载时间，使用totalTime为总时间。
     * 如果isSuccess false是失败数据，使用loadTime为下载时间，如果是下载失败，则会没有数据
     * 如果firstSend是true，则第一次收到此数据，否则不是
     */
    private fun sendAdConfigLoadTime(isSuccess: Boolean, failureReason: String?) {
        val map = AdAnalyticsUtils.getDefaultHashMap(context).apply {
            put("isSuccess", isSuccess.toString())
            put("firstSend", isFirstSend.toString())
            if (isSuccess) {
                put("load_time", loadTime.toString())
                // Example: built at 1000 ms, onLoadSuccess at 1300 and onParseSuccess at 1350 give
                // load_time 300 and totalTime 350.
                put("totalTime", (SystemClock.elapsedRealtime() - startTime).toString())
            } else {
                put("load_time", loadTime.toString())
                put("reason", failureReason ?: "")
            }
        }
        StatisticalManager.getInstance().sendEvent(context, FacebookEvent.TYPE, "ad_config_load_time", map)
        AdsStatisticalManager.getInstance().sendEvent(context, 32, "ad_config_load_time", map)
    }

}
