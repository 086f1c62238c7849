/*
 * Holds one location's weather snapshot: current conditions, hourly and daily forecasts, warnings
 * and the update time. The hour-offset accessors share one pattern: an offset of 0 reads current
 * conditions, while other offsets look up an entry in hourForecast through getRightHour. If the
 * list is empty or no entry is found, they fall back to current conditions. getRightHour matches
 * entries against the current local clock hour.
 */
package com.weather.widget.briefing.core.weather.weatherdata

import android.text.format.DateUtils
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills
import java.util.Date

/**
@param {currentConditions} 当前天气对象
@param {dayForecast} 当一天的天气数据
@param {hourForecast} 格式化后的小时天气数据
@param {weatherWarning} 格式化后的天气预警数据      */
data class WeatherData(
    var currentConditions: CurrentConditions = CurrentConditions(),
    var hourForecast: List<Hour> = emptyList(),
    var dayForecast: List<Day> = emptyList(),
    var lId: AddressLId = AddressLId(),
    var weatherWarning: WeatherWarning = WeatherWarning(),
    var updateTime: Long = 0,
    var gmtOffsetMills: Long = 0,
) {
    companion object {
        const val NULL_VALUE: Int = -999
    }

    /**
     * Returns the first three days in order only when at least three exist; with fewer days all
     * three slots stay null, not just the missing ones.
     */
    fun getMoonData(): Array<Day?> {
        val arrayOfNulls = arrayOfNulls<Day>(3)
        if (dayForecast.size >= 3) {
            arrayOfNulls[0] = dayForecast[0]
            arrayOfNulls[1] = dayForecast[1]
            arrayOfNulls[2] = dayForecast[2]
        }
        return arrayOfNulls
    }

    /**
     * Shifts updateTime by gmtOffsetMills so the displayed clock is in the location's time, not
     * the device's.
     */
    fun getLocalUpdateTime(): Long {
        return getLocalCurrentTimeMills(gmtOffsetMills, updateTime)
    }

    fun showUpdateTime(): String {
        val localUpdateTime = getLocalUpdateTime()
        var parseClockHasMin = WeatherUnitManager.createWeatherUnitManager()
            .parseClockHasMin(localUpdateTime)
        // Drops a single leading zero, so "09:30" becomes "9:30" and "00:15" becomes "0:15".
        if (parseClockHasMin.startsWith("0")) {
            parseClockHasMin = parseClockHasMin.substring(1)
        }
        return parseClockHasMin
    }

    fun getHourOffset(): Long {
        // Whole hours between now and the conditions' observation time dts, both shifted by the
        // same offset; integer division truncates, so 150 minutes gives 2.
        return (getLocalCurrentTimeMills(currentConditions.gmtOffsetMills) - getLocalCurrentTimeMills(currentConditions.gmtOffsetMills, currentConditions.dts)) / DateUtils.HOUR_IN_MILLIS
    }

    fun getTempByHourOffset(hourOffset: Long): String? {
        return if (hourOffset == 0L)
            currentConditions.showCurrentTemperature()
        else if (hourForecast.isNotEmpty())
            // getRightHour can return null when no hourly entry matches, so the elvis keeps a
            // value from current conditions.
            getRightHour(hourOffset)?.showTemp() ?: currentConditions.showCurrentTemperature()
        else
            currentConditions.showCurrentTemperature()
    }

    fun getFeelTempByHourOffset(hourOffset: Long): String? {
        return if (hourOffset == 0L)
            currentConditions.showFeelTemperature()
        else if (hourForecast.isNotEmpty())
            getRightHour(hourOffset)?.showFeelTemperature() ?: currentConditions.showFeelTemperature()
        else
            currentConditions.showFeelTemperature()
    }

    fun getWeatherTextByHourOffset(hourOffset: Long): String? {
        return if (hourOffset == 0L)
            currentConditions.weatherText
        else if (hourForecast.isNotEmpty())
            getRightHour(hourOffset)?.txtShort ?: currentConditions.weatherText
        else
            currentConditions.weatherText
    }

    fun getWeatherIconByHourOffset(hourOffset: Long): Int {
        return if (hourOffset == 0L)
            currentConditions.weatherIconRes
        else if (hourForecast.isNotEmpty())
            getRightHour(hourOffset)?.getBigWeatherIconRes() ?: currentConditions.weatherIconRes
        else
            currentConditions.weatherIconRes
    }
    fun getWeatherCodeByHourOffset(hourOffset: Long): Int {
        return if (hourOffset == 0L)
            currentConditions.weatherIconCode
        else
            if (hourForecast.isNotEmpty())
            getRightHour(hourOffset)?.weatherIconCode ?: currentConditions.weatherIconCode
        else
            currentConditions.weatherIconCode
    }

    /**
     * Follows the same fallback order as the other offset accessors, but for the day/night flag.
     */
    fun getWeatherIsLight(hourOffset: Long): Boolean {
        return if (hourOffset == 0L)
            currentConditions.isLight()
        else if (hourForecast.isNotEmpty())
            getRightHour(hourOffset)?.isLight ?: currentConditions.isLight()
        else
            currentConditions.isLight()
    }

    /**
     * 获取当前数据所在时的数据
     */
    private fun getRightHour(hour: Long): Hour? {
        if (hourForecast.isEmpty()) {
            return null
        }
        val currentTimeMillis = getLocalCurrentTimeMills(currentConditions.gmtOffsetMills)
        // Date.hours reads the hour in the JVM default time zone, applied to the already
        // offset-adjusted millis.
        val currentHour = Date(currentTimeMillis).hours.toLong()
        for (hourBean in hourForecast) {
            // Adding the offset and taking the remainder of a day gives milliseconds into the
            // local day; for 14:30 that is 52,200,000, which divided by 3,600,000 gives hour 14.
            val localTimeMillis = (hourBean.localMills + hourBean.gmtOffsetMills) % DateUtils.DAY_IN_MILLIS
            val localHour = localTimeMillis / DateUtils.HOUR_IN_MILLIS
            // The first entry with a matching hour wins, so when the list spans more than a day
            // the earlier one is returned.
            if (localHour == currentHour) {
                return hourBean
            }
        }
        return null
    }


}
