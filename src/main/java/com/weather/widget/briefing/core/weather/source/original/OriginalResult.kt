/*
 * Turns a parsed weather response into a WeatherData, but only when d_id is 1 and status is "ok";
 * otherwise the result is null. The daily forecast is converted first. Its first day's sunrise and
 * sunset, taken relative to that day's gmtMills, are then handed to the current conditions and to
 * each hourly conversion. weatherCode2IconCode maps a weather code (one leading letter plus a
 * number) to an icon id. str2Int and str2Float parse optional strings and return -999 when there
 * is no value.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import com.weather.widget.briefing.core.weather.weatherdata.icon.IWeatherIconAdapter

data class OriginalResult(val cc: Cc, val d_id: Int, val extra: Extra, val fcd: List<Fcd>, val fch: List<Fch>, val loc: Loc, val src: String, val status: String, val update: Float, val warning: Warning) {

    fun converterWeatherData(): WeatherData? {
        if (d_id == 1 && "ok" == status) {
            val weatherData = WeatherData()
            weatherData.updateTime = System.currentTimeMillis()
            // tzoffset is scaled by 1000 to milliseconds, so 3600 becomes 3,600,000; every later
            // conversion takes this offset.
            weatherData.gmtOffsetMills = loc.tzoffset * 1000L
            weatherData.currentConditions = cc.converterWeatherData()
            // The day list must be built before the sunrise and sunset offsets are read from its
            // first entry just below.
            weatherData.dayForecast = fcd.map { forecastDay ->
                forecastDay.converterDay(weatherData.gmtOffsetMills)
            }
            var sunriseTime = 0L
            var sunsetTime = 0L
            // With no daily forecast, both offsets stay 0 and still go to current conditions and
            // hours.
            if (weatherData.dayForecast.isNotEmpty()) {
                sunriseTime = weatherData.dayForecast!![0].gmtSunriseMills - weatherData.dayForecast!![0].gmtMills
                sunsetTime = weatherData.dayForecast!![0].gmtSunsetMills - weatherData.dayForecast!![0].gmtMills
            }
            weatherData.currentConditions.gmtOffsetMills = weatherData.gmtOffsetMills;
            weatherData.currentConditions.sunRise = sunriseTime
            weatherData.currentConditions.sunSet = sunsetTime
            weatherData.hourForecast = fch.map { hour -> hour.converterHour(weatherData.gmtOffsetMills, sunriseTime, sunsetTime) }
            weatherData.lId = loc.converterAddressLId()
            weatherData.weatherWarning = warning.converterWeatherWarning()
            return weatherData
        }

        return null
    }
}


/**
 * The first character picks day only when it is "d"; any other letter means night. The rest must
 * parse as an Int, or toInt throws NumberFormatException. For example, "n100" gives 34 and "d0"
 * gives 1. An unlisted number gives NULL_VALUE.
 */
fun weatherCode2IconCode(weatherCode: String): Int {
    if (weatherCode.isEmpty()) {
        return IWeatherIconAdapter.NULL_VALUE
    }
    val dayOrNight = weatherCode.substring(0, 1)
    val codeNumber = weatherCode.substring(1).toInt()
    val isDay = "d" == dayOrNight

    return when (codeNumber) {
        0 -> if (isDay) 1 else 33
        100, 110, 111, 112, 120, 121, 122, 130, 131, 132, 140, 141, 142 -> if (isDay) 2 else 34
        200 -> if (isDay) 2 else 34
        210, 220, 230 -> 12
        211, 221, 231 -> 29
        212 -> if (isDay) 20 else 43
        222 -> if (isDay) 20 else 43
        232 -> if (isDay) 20 else 43
        240 -> if (isDay) 17 else 41
        241 -> if (isDay) 20 else 43
        242 -> if (isDay) 23 else 44
        300 -> 8
        310, 320, 330 -> 12
        311, 321 -> 29
        312 -> if (isDay) 20 else 43
        322, 332 -> 19
        331, 341 -> 26
        340 -> if (isDay) 17 else 41
        342 -> 19
        400 -> if (isDay) 3 else 35
        408 -> 32
        410, 420, 430 -> 12
        411, 421, 431 -> 29
        412 -> if (isDay) 21 else 43
        414 -> if (isDay) 21 else 43
        422 -> if (isDay) 21 else 43
        423, 424 -> 25
        440 -> if (isDay) 17 else 41
        441, 442 -> if (isDay) 23 else 44
        443 -> 25
        432 -> 19
        500 -> if (isDay) 2 else 34
        600 -> if (isDay) 5 else 37
        605, 606 -> 32
        607 -> 11
        700, 705, 706, 707 -> 11
        800, 900 -> if (isDay) 5 else 37
        905, 906, 907 -> 11
        else -> IWeatherIconAdapter.NULL_VALUE
    }
}

/**
 * Null or empty input gives -999, and non-numeric text throws NumberFormatException; str2Float
 * behaves the same way.
 */
fun str2Int(value: String?): Int {
    return if (!value.isNullOrEmpty()) Integer.parseInt(value!!) else -999
}

fun str2Float(value: String?): Float {
    return if (!value.isNullOrEmpty()) java.lang.Float.parseFloat(value!!) else -999f
}
