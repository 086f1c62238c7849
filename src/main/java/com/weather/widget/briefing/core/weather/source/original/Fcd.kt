/*
 * Carries one forecast day as received, mostly as strings, and converts it into a Day.
 * converterDay parses numeric strings into Int or Float and maps the code in s to an icon code. It
 * also derives GMT, local and adjusted millisecond times for the date, sunrise and sunset from the
 * given offset.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.Day

data class Fcd(
    val ca: String,
    val dl: String,
    val dt: String,
    val dts: Int,
    val mp: String,
    val mrise: String,
    val mset: String,
    val p: String,
    val pp: String,
    val pr: String,
    val rh_avg: String,
    val rise: String,
    val s: String,
    val set: String,
    val time_tag: Int,
    val tn: String,
    val tp: String,
    val tx: String,
    val txt: String,
    val upt: String,
    val uv: String,
    val wn: String,
    val wsx: String
) {

    /**
     * 将后台返回的预报数据转换为 Day
     * 需要附带上数据所在时区的 GMT 偏移毫秒数
     * @param gmtOffsetMills 时区偏移毫秒数
     */
    fun converterDay(gmtOffsetMills: Long): Day {
        return Day().apply {
            this.observationTime = this@Fcd.dt
            this.gmtOffsetMills = gmtOffsetMills
            // observationTime must already be set here, and the local and adjusted times below are
            // derived from gmtMills, so these assignments must keep this order.
            this.gmtMills = this.observationTime.date2GmtMills(gmtOffsetMills)
            this.localMills = this.gmtMills.computeLocalMills(gmtOffsetMills)
            this.mills = this.gmtMills.computeMills(gmtOffsetMills)
            this.dayCode = this.observationTime.date2Week()
            this.lowTemperature = str2Int(this@Fcd.tn)
            this.highTemperature = str2Int(this@Fcd.tx)
            this.weatherIconCode = weatherCode2IconCode(this@Fcd.s)
            this.txtShort = this@Fcd.txt
            this.precipitation = str2Float(this@Fcd.pr)
            this.windSpeed = str2Float(this@Fcd.wsx) // 风速
            this.windDirection = this@Fcd.wn // 风向描述
            this.probabilityOfPrecipitation = str2Int(this@Fcd.pp)
            this.probabilityOfThunder = str2Int(this@Fcd.tp)
            this.sunRise = this@Fcd.rise
            // The date and sunrise time are joined with a T into one date-time string and
            // converted with the same offset. The next two values are derived from this GMT
            // result.
            this.gmtSunriseMills = (this.observationTime + "T" + this.sunRise).dateTime2GmtMills(gmtOffsetMills)
            this.sunriseMills = this.gmtSunriseMills.computeMills(gmtOffsetMills)
            this.localSunriseMills = this.gmtSunriseMills.computeLocalMills(gmtOffsetMills)
            this.sunSet = this@Fcd.set
            this.gmtSunsetMills = (this.observationTime + "T" + this.sunSet).dateTime2GmtMills(gmtOffsetMills)
            this.sunsetMills = this.gmtSunsetMills.computeMills(gmtOffsetMills)
            this.localSunsetMills = this.gmtSunsetMills.computeLocalMills(gmtOffsetMills)
            this.dayLength = str2Int(this@Fcd.dl) // 太阳升起的时长
            this.uvIndex = str2Int(this@Fcd.uv)
            this.cloudAvg = str2Int(this@Fcd.ca) // 云量
            // The parsed integer is scaled by 0.1333, so a p of "760" yields 101.308. The fraction
            // comes only from this factor, because p is read as an integer.
            this.pressure = str2Int(this@Fcd.p) * 0.1333f // 气压
            this.humidityAvg = str2Int(this@Fcd.rh_avg) // 湿度
            this.moonPhase = str2Int(this@Fcd.mp)
            this.monRise = this@Fcd.mrise
            this.monSet = this@Fcd.mset
            this.upt = this@Fcd.upt

        }
    }
}
