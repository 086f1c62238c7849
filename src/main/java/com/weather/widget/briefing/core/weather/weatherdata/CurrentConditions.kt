/*
 * Holds one current-weather observation and formats its raw fields for display. Unset numbers
 * default to -999 and unset strings to empty. Most show methods get a fresh manager from
 * createWeatherUnitManager for unit conversion and append a unit or a degree sign. isLight checks
 * the local time of day against sunRise and sunSet, and weatherIconRes passes that result to the
 * icon factory.
 */
package com.weather.widget.briefing.core.weather.weatherdata

import android.text.format.DateUtils
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.weatherdata.icon.WeatherIconFactory

/**
 * Each var can be reassigned after construction, and the -999 defaults pass unchanged into the
 * show methods.
 */
data class CurrentConditions(
    var aqi: Aqi = Aqi(),

    var observationTime: String = "",
    var dts: Long = 0L,
    var station: String = "",
    var stationDist: Int = -999,
    var temperature: Int = -999,
    var weatherIconCode: Int = -999,
    var weatherText: String = "",
    var uvIndex: Int = -999,
    var realFeel: Int = -999,
    var windSpeed: Float = -999F,
    var windDirection: String = "",
    var windGusts: Int = -999,
    var humidity: Int = -999,
    var pressure: Float = -999F,
    var visibility: Float = -999F,
    var precipitationOverSix: Float = -999F,
    var dewPoint: Float = -999F,
    var prestend: Int = -999,
    var c: Int = -999,
    var sunRise: Long = 0L,
    var sunSet: Long = 0L,
    var gmtOffsetMills: Long = 0L,

    ) {

fun isLight(): Boolean{
    // milliseconds since local midnight
    val hour = (System.currentTimeMillis() + gmtOffsetMills) % DateUtils.DAY_IN_MILLIS
    // Both bounds are exclusive, so the exact sunrise or sunset instant counts as not light.
    return hour > sunRise && hour < sunSet
}

fun showCurrentTemperature(): String {
    return WeatherUnitManager.createWeatherUnitManager().parseTemp(temperature).toString() + "°"
}

fun showFeelTemperature(): String {
    return WeatherUnitManager.createWeatherUnitManager().parseTemp(realFeel).toString() + "°"
}

fun showWindInfo(): String {
    return windDirection + " " + WeatherUnitManager.createWeatherUnitManager().parseWindSpeed(windSpeed) + WeatherUnitManager.createWeatherUnitManager().currentWindSpeedUnit()
}

fun showDewPoint(): String {
    // toInt truncates toward zero before conversion, so 12.7 becomes 12.
    return WeatherUnitManager.createWeatherUnitManager().parseTemp(dewPoint.toInt()).toString() + "°"
}

fun showHumidity(): String {
    // Humidity skips the unit manager and is shown as stored.
    return "$humidity%"
}

fun showVisibility(): String {
    return WeatherUnitManager.createWeatherUnitManager().parseDistance(visibility) + WeatherUnitManager.createWeatherUnitManager().currentDistanceUnit()
}

fun showPressure(): String {
    return WeatherUnitManager.createWeatherUnitManager().parsePres(pressure) + WeatherUnitManager.createWeatherUnitManager().currentPresUnit()
}

fun showSunRise(): String {
    return WeatherUnitManager.createWeatherUnitManager().parseHour(sunRise)
}

fun showSunSet(): String {
    return WeatherUnitManager.createWeatherUnitManager().parseHour(sunSet)
}

val weatherIconRes: Int
    get() = WeatherIconFactory.createWeatherIconAdapter().getIconRes(weatherIconCode,true,isLight())
}
