package com.weather.widget.briefing.core.weather.weatherdata.icon

import com.weather.widget.briefing.R

class DefaultWeatherIconAdapter : IWeatherIconAdapter {
    /**
     * isLight picks day or night; hasLight is read only for the cloudy group, where false gives
     * the neutral icon.
     */
    override fun getIconRes(weatherCode: Int, hasLight: Boolean, isLight: Boolean): Int {
        return when (weatherCode) {
            1, 33 -> {
                if (isLight) {
                    R.drawable.wic_clear_d
                } else {
                    R.drawable.wic_clear_n
                }
            }
            2, 3, 4, 6, 7, 8, 34, 35, 36, 38 -> {
                @Suppress("IfThenToElvis")
                if (!hasLight) {
                    R.drawable.wic_cloudy
                } else if (isLight) {
                    R.drawable.wic_cloudy_d
                } else {
                    R.drawable.wic_cloudy_n
                }
            }
            5, 11, 37 -> R.drawable.wic_fog_mist
            12, 13, 14, 15, 18, 39, 40, 41, 42 -> R.drawable.wic_rain
            16, 17 -> R.drawable.wic_thunder
            19, 20, 21, 22, 23, 43, 44 -> R.drawable.wic_snow
            24, 25 -> R.drawable.wic_hail
            26, 29 -> R.drawable.wic_sleet
            30 -> R.drawable.wic_hot
            31 -> R.drawable.wic_cold
            32 -> R.drawable.wic_wind
            else -> {
                R.drawable.wic_unkown
            }
        }
    }
}
