/*
 * Turns one hourly forecast record, whose fields are mostly strings, into an Hour. The record's
 * "yyyy-MM-dd'T'HH:mm" dt goes through the GmtDateTime extensions to give gmtMills, localMills and
 * mills. Numeric strings pass through str2Int or str2Float, and some are rescaled. Finally the
 * hour is marked light or dark by comparing its time of day with sunRise and sunSet.
 */
package com.weather.widget.briefing.core.weather.source.original

import android.text.format.DateUtils
import com.weather.widget.briefing.core.weather.weatherdata.Hour
import java.util.TimeZone

data class Fch(
    val c: String,
    val dt: String,
    val dts: Int,
    val p: String,
    val pp: String,
    val pr: String,
    val rh: String,
    val s: String,
    val t: String,
    val td: String,
    val tf: String,
    val time_tag: Int,
    val tp: Int,
    val txt: String,
    val upt: String,
    val uv: String,
    val v: String,
    val wn: String,
    val ws: String
) {

    fun converterHour(gmtOffsetMills: Long, sunRise: Long, sunSet: Long): Hour {
        val hour = Hour()
        hour.observationTime = this.dt
        // Keeps the part after 'T', so "yyyy-MM-ddTHH:mm" leaves "HH:mm"; a dt without 'T' is kept
        // whole.
        hour.time = if (dt.contains("T")) dt.split("T")[1] else dt
        hour.gmtOffsetMills = gmtOffsetMills
        hour.gmtMills = dt.dateTime2GmtMills(hour.gmtOffsetMills)
        hour.localMills = hour.gmtMills.computeLocalMills(hour.gmtOffsetMills)
        // Both computeMills and computeLocalMills need gmtMills, so gmtMills must be set first.
        hour.mills = hour.gmtMills.computeMills(hour.gmtOffsetMills)
        hour.temperature = str2Int(t)
        hour.weatherIconCode = weatherCode2IconCode(s)
        hour.txtShort = this.txt
        hour.realFeel = str2Int(tf)
        hour.precipitation = str2Float(pr)
        hour.windSpeed = str2Float(ws)
        hour.windDirection = wn
        hour.humidity = str2Int(rh)
        // Pressure is scaled down by ten, so "10132" becomes 1013.2.
        hour.pressure = str2Int(p) / 10F
        hour.probabilityOfPrecipitation = str2Int(pp)
        hour.c = str2Int(c)
        // Visibility is divided by 1000, so "8000" becomes 8.0.
        hour.visibility = str2Int(v) / 1000F
        hour.probabilityOfThunder = tp
        hour.dewPoint = str2Float(td)
        hour.uvIndex = str2Int(uv)
        hour.upt = upt
        // Time of day (ms since midnight) of this hour at the place, checked against sunrise and
        // sunset; gmtMills is the instant less the device raw offset (see GmtDateTime)
        val timeOfDay = (hour.gmtMills + gmtOffsetMills + TimeZone.getDefault().rawOffset) % DateUtils.DAY_IN_MILLIS
        // Both bounds are strict, so an hour falling exactly on sunRise or sunSet counts as dark.
        hour.isLight = timeOfDay > sunRise && timeOfDay < sunSet

        return hour
    }
}
