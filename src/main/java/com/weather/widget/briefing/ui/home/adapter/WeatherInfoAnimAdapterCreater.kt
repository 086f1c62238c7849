/*
 * Hands out a new WeatherInfoAnimAdapterDefault on each call.
 */
package com.weather.widget.briefing.ui.home.adapter

object WeatherInfoAnimAdapterCreater {

    fun createAnimAdapter(): IWeatherInfoAnimAdapter {
        return WeatherInfoAnimAdapterDefault()
    }
}
