/*
 * Holds one current-conditions observation as raw strings and converts it into the
 * CurrentConditions model, parsing numbers through helpers and rescaling units: the timestamp to
 * milliseconds, pressure to hectopascals and visibility to kilometres.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.CurrentConditions

/**
 * 当前天气实体类
 */
data class Cc(
    val c: String,
    val dist: String,                  // 与气象站的距离
    val dt: String,                    // 观测时间
    val dts: Long,                     // 时间戳，秒
    val p: String,                     // 气压，0.1百帕
    val pr: String,                    // 降水量
    val prestend: String,              // 压强升降
    val rh: String,                    // 相对湿度
    val s: String,                     // 天气现象代码
    val station: String,               // 气象站
    val t: String,                     // 温度
    val td: String,                    // 露点
    val tf: String,                    // 体感温度
    val time_tag: Int,                 // 时间标记
    val txt: String,                   // 天气现象描述
    val uv: String,                    // 紫外线
    val v: String,                     // 能见度，米
    val wn: String,                    // 风向
    val ws: String                     // 风速
) {
    fun converterWeatherData(): CurrentConditions {
        val conditions = CurrentConditions()
        // When the observation time has a T separator, only the part before the first T is kept,
        // so a combined date-time becomes its date; otherwise the string is kept as is.
        conditions.observationTime = if (dt.contains("T")) {
            dt.split("T")[0]
        } else {
            dt
        }
        // The source gives seconds, so multiplying by 1000 gives milliseconds, e.g. 1500 becomes
        // 1500000.
        conditions.dts = dts * 1000
        conditions.station = station
        conditions.stationDist = str2Int(dist)
        conditions.temperature = str2Int(t)
        conditions.weatherIconCode = weatherCode2IconCode(s)
        conditions.weatherText = txt
        conditions.uvIndex = str2Int(uv)
        conditions.realFeel = str2Int(tf)
        conditions.windSpeed = str2Float(ws)
        conditions.windDirection = wn
        conditions.humidity = str2Int(rh)
        // Pressure arrives in units of 0.1 hPa, so "10132" becomes 1013.2.
        conditions.pressure = str2Int(p).toFloat() / 10f
        // Visibility arrives in metres, so "8000" becomes 8.0 kilometres.
        conditions.visibility = str2Int(v).toFloat() / 1000f
        conditions.precipitationOverSix = str2Float(pr)
        conditions.dewPoint = str2Float(td)
        conditions.prestend = str2Int(prestend)
        conditions.c = str2Int(c)
        return conditions
    }
}
