/*
 * Holds one shared instance of each icon adapter and hands out that same object on every call, so
 * all callers use these adapters rather than creating new ones.
 */
package com.weather.widget.briefing.core.weather.weatherdata.icon

object WeatherIconFactory {
    private val defaultWeatherIconAdapter = DefaultWeatherIconAdapter()
    private val smallWeatherIconAdapter = SmallWeatherIconAdapter()
    private val warnIconAdapter = DefaultWarnIconAdapter()

    fun createWeatherIconAdapter(): IWeatherIconAdapter {
        return defaultWeatherIconAdapter
    }

    fun createSmallWeatherIconAdapter(): IWeatherIconAdapter {
        return smallWeatherIconAdapter
    }

    fun createWarnIconAdapter(): IWarnIconAdapter {
        return warnIconAdapter
    }
}
