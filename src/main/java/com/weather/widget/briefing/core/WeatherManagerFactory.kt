/*
 * Returns WeatherManager.instance instead of constructing a new manager.
 */
package com.weather.widget.briefing.core

object WeatherManagerFactory {
    fun createWeatherManagerFactory(): IWeatherManager {
        return WeatherManager.instance
    }
}
