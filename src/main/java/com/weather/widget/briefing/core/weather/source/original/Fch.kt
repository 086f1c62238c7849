package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.Hour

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

    /**
     * Builds an Hour from string fields; empty or unparsable times yield 0 millis, and sunRise and
     * sunSet are compared as milliseconds since midnight.
     */
    fun converterHour(gmtOffsetMills: Long, sunRise: Long, sunSet: Long): Hour {
        val hour = Hour()
        hour.observationTime = this.dt
        // Keeps only the part after "T", e.g. "2024-05-01T14:00" gives "14:00"; a value without
        // "T" is used whole.
        hour.time = if (dt.contains("T")) dt.split("T")[1] else dt
        hour.gmtOffsetMills = gmtOffsetMills
        hour.gmtMills = dt.dateTime2GmtMills(hour.gmtOffsetMills)
        hour.localMills = hour.gmtMills.computeLocalMills(hour.gmtOffsetMills)
        hour.mills = hour.gmtMills.computeMills(hour.gmtOffsetMills)
        hour.temperature = t.str2Int()
        hour.weatherIconCode = s.weatherCode2IconCode()
        hour.txtShort = this.txt
        hour.realFeel = tf.str2Int()
        hour.precipitation = pr.str2Float()
        hour.windSpeed = ws.str2Float()
        hour.windDirection = wn
        hour.humidity = rh.str2Int()
        // The raw pressure is divided by 10, so 10132 becomes 1013.2.
        hour.pressure = p.str2Int() / 10F
        hour.probabilityOfPrecipitation = pp.str2Int()
        hour.c = c.str2Int()
        // The raw visibility is divided by 1000, so 16000 becomes 16.0.
        hour.visibility = v.str2Int() / 1000F
        hour.probabilityOfThunder = tp
        hour.dewPoint = td.str2Float()
        hour.uvIndex = uv.str2Int()
        hour.upt = upt
        // Time of day (ms since midnight) of this hour, checked against sunrise and sunset
        val t = (hour.gmtMills - gmtOffsetMills) % (24 * 60 * 60 * 1000)
        // Strict bounds, so an hour exactly at sunrise or sunset counts as dark.
        hour.light = t > sunRise && t < sunSet

        return hour
    }
}
