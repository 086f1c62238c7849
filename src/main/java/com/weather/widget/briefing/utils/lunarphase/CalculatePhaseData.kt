/*
 * Estimates the moon's current phase and the dates of the next new moon and full moon. A
 * fixed-length lunar month, counted from two epoch instants, gives the next-event times in
 * milliseconds. The gap methods store these times in fields, and calculatePhaseData then formats
 * them with the date pattern from WeatherUnitManager. The illumination is computed separately,
 * from mean-longitude and correction terms counted from a 1989 base date, and is signed negative
 * while waning.
 */
package com.weather.widget.briefing.utils.lunarphase

import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.utils.Logs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin

class CalculatePhaseData(gmtOffset: Long = 0) {

    companion object {
        //农历月份共计 2551442.976 seconds
        private const val LUNAR_MONTH = 2551442976
        //2014.1.1 11:14:00 UTC 新月
        private const val NEW_MOON_EPOCH = 1388574840000L
        //2014.1.16 04:52:09 UTC 满月
        private const val FULL_MOON_EPOCH = 1389847929000L
        //24 * 60 * 60 * 1000
        private const val ONE_DAY = 86400000L
    }

    /**
     * Current time shifted by gmtOffset milliseconds and fixed at construction; the gap and date
     * values all derive from this instant.
     */
    private val nowL = System.currentTimeMillis() + gmtOffset

    /**
     * Milliseconds elapsed in the current cycle since the last new moon; the result stays
     * non-negative as long as nowL is later than the epoch.
     */
    private val nowRemainderL = (nowL - NEW_MOON_EPOCH) % LUNAR_MONTH

    /**
     * Written only by calculateNextNewMoonGap and left at 0 until that method runs.
     */
    private var nexNewMoonL: Long = 0

    private var nextFullMoonL: Long = 0

    private val dateFormat = SimpleDateFormat(WeatherUnitManager.createWeatherUnitManager().currentDateFormat(), Locale.US)

    fun calculatePhaseData(): LunarPhaseData {
        val twoDecimal = twoDecimal(calculateLunarPhase())
        val calculateNextNewMoonGap = calculateNextNewMoonGap()
        val calculateNextFullMoonGap = calculateNextFullMoonGap()
        // Formats the fields written by the two gap calls above, so those calls must come first.
        val nextNewMoonDate = dateFormat.format(nexNewMoonL)
        val nextFullMoonDate = dateFormat.format(nextFullMoonL)
        // Integer division removes the scale added by twoDecimal: a phase of -37.0 becomes -3700,
        // the text reads "37%", and phasePercent keeps -3700.0.
        val phaseText = "${abs(twoDecimal) / 100}%"
        return LunarPhaseData(phaseText, twoDecimal.toDouble(), nextNewMoonDate, nextFullMoonDate, calculateNextNewMoonGap, calculateNextFullMoonGap)
    }

    /**
     * 计算两个日期之间相差的天数
     */
    private fun daysBetween(smDate: Date, bDate: Date): Int {
        val time1 = smDate.time
        val time2 = bDate.time
        // Integer division truncates toward zero, so a gap of 2.9 days counts as 2.
        val between_days = (time2 - time1) / (ONE_DAY)
        return between_days.toInt()
    }

    /**
     * 计算下次新月还有多长时间
     */
    private fun calculateNextNewMoonGap(): Int {
        // Start of the current cycle plus one month, so the result always lies after now.
        nexNewMoonL = nowL - nowRemainderL + LUNAR_MONTH
        val smDate = Date(nowL)
        val bDate = Date(nexNewMoonL)
        return daysBetween(smDate,bDate)
    }

    /**
     * 计算下次满月还有多长时间
     */
    private fun calculateNextFullMoonGap(): Int {
        // Same step counted from the full-moon epoch, with one extra day added.
        nextFullMoonL = nowL - (nowL - FULL_MOON_EPOCH) % LUNAR_MONTH + LUNAR_MONTH + ONE_DAY
        val smDate = Date(nowL)
        val bDate = Date(nextFullMoonL)
        return daysBetween(smDate,bDate)
    }

    private fun twoDecimal(rawData: Double): Int {
        return (rawData * 100).roundToInt()
    }

    /**
     * 计算当前月相的照亮百分比，亏月时为负数
     */
    private fun calculateLunarPhase(): Double {
        /* 当前日期 */
        val nowDate = Date()
        // Deprecated constructor: the year is an offset from 1900 and the month is zero-based,
        // giving 31 December 1989 at local midnight.
        val baseDate = Date(89, 11, 31, 0, 0, 0)
        val seconds = (nowDate.time - baseDate.time) / 1000
        /* 距基准日的整天数 */
        val dc = (seconds / 60 / 60 / 24).toDouble()
        var sd: Double
        var sr: Double
        var lmoon: Double
        val dm: Double
        val ec: Double
        var ls: Double
        val rhs: Double
        var moonPhase: Int

        /* 太阳平黄经的变化量 */
        ls = 0.9856473563866011 * dc
        // Wraps the angle into the range 0 to 360: 725 becomes 5 and -10 becomes 350; exactly 0
        // takes the else branch and becomes 360.
        if (ls > 0)
            ls -= floor(abs(ls / 360)) * 360
        else
            ls += 360 + floor(abs(ls / 360)) * 360
        /* 太阳平近点角，角度转弧度 */
        var ms = ls + 279.403303 - 282.768422
        if (ms < 0) ms += 360
        ec = ms * PI / 180
        /* 太阳真黄经 */
        ls = ls + sin(ec) * 6.016679999999999 / PI + 279.403303
        if (ls > 360) ls -= 360
        /* 月亮的平黄经 */
        lmoon = 318.351648 + 13.1763966 * dc
        if (lmoon > 0)
            lmoon -= floor(abs(lmoon / 360)) * 360
        else
            lmoon += 360 + floor(abs(lmoon / 360)) * 360
        /* 月亮的平近点角 */
        sd = lmoon - 0.1114041 * dc - 36.34041
        if (sd > 0)
            sd -= floor(abs(sd / 360)) * 360
        else
            sd += 360 + floor(abs(sd / 360)) * 360
        /* 升交点的平黄经 */
        sr = 318.510107 - 0.0529539 * dc
        if (sr > 0)
            sr -= floor(abs(sr / 360)) * 360
        else
            sr += 360 + floor(abs(sr / 360)) * 360
        /* 出差 */
        val ev = sin(((lmoon - ls) * 2 - sd) * PI / 180) * 1.2739
        /* 年差 */
        val ae = sin(ec) * 0.1858
        /* 修正后的平近点角 */
        val mm = sd + ev - ae - sin(ec) * 0.37
        /* 月亮真黄经 */
        dm = lmoon + ev + sin(mm * PI / 180) * 6.2886 - ae + sin(mm * 2 * PI / 180) * 0.214
        /* 加上二均差后的月日黄经差，角度转弧度 */
        val age = (dm + sin(2 * (dm - ls) * PI / 180) * 0.6583 - ls) * PI / 180
        /* 月面被照亮的比例 */
        rhs = (1 - cos(age)) * 0.5
        Logs.d("CalculateData","------result----- $rhs")
        moonPhase = (rhs * 100).roundToInt()
        // sin(age) is negative when age modulo 2π lies between π and 2π, the second half of the
        // cycle, so the percent is negated.
        if (sin(age) < 0) {
            moonPhase = -moonPhase
        }
        Logs.d("CalculateData","------result----- $moonPhase")
        // Returns a whole percent from -100 to 100 as a Double.
        return moonPhase.toDouble()
    }

}
