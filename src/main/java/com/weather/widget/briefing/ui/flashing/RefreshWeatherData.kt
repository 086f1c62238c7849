/*
 * Refreshes all cities' weather through a new weather manager; call it from a coroutine.
 */
package com.weather.widget.briefing.ui.flashing

import com.weather.widget.briefing.core.WeatherManagerFactory

/**
 * 刷新天气数据
 */
suspend fun refreshWeatherData() {
    val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()
    weatherManager.refreshAllCityWeather()
}
