/*
 * Picks a drawable for a numeric weather code by folding day and night variants of each code into
 * one icon family. Only the clear and cloudy families read the light flags. Every other family has
 * a single icon whatever the time.
 */
package com.weather.widget.briefing.core.weather.weatherdata.icon

import com.weather.widget.briefing.R

class DefaultWeatherIconAdapter : IWeatherIconAdapter {
    override fun getIconRes(weatherCode: Int, hasLight: Boolean, isLight: Boolean): Int {
        return when (weatherCode) {
            // Clear codes ignore hasLight and use isLight alone. So CLEAR_NIGHT with isLight true
            // still gives wic_clear_d.
            IWeatherIconAdapter.CLEAR_LIGHT, IWeatherIconAdapter.CLEAR_NIGHT -> {
                if (isLight) {
                    R.drawable.wic_clear_d
                } else {
                    R.drawable.wic_clear_n
                }
            }
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_SMALL_LIGHT,
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_NORMAL_LIGHT,
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_SMALL_2_LIGHT,
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_HEAVY_LIGHT,
            IWeatherIconAdapter.CLOUD_HEAVY_2_LIGHT,
            IWeatherIconAdapter.BLACK_CLOUD_LIGHT,
            IWeatherIconAdapter.SMALL_CLOUDY_NIGHT,
            IWeatherIconAdapter.BIG_CLOUDY_NIGHT,
            IWeatherIconAdapter.NORMAL_CLOUDY_NIGHT,
            IWeatherIconAdapter.HEAVY_CLOUDY_NIGHT -> {
                // When hasLight is false, the neutral wic_cloudy is used whatever isLight says.
                // For example, hasLight false with isLight true gives wic_cloudy. Only when
                // hasLight is true does isLight choose between the day and night icons.
                @Suppress("IfThenToElvis")
                if (!hasLight) {
                    R.drawable.wic_cloudy
                } else if (isLight) {
                    R.drawable.wic_cloudy_d
                } else {
                    R.drawable.wic_cloudy_n
                }
            }
            IWeatherIconAdapter.CLEAR_WITH_FOG_LIGHT, IWeatherIconAdapter.FOG_LIGHT, IWeatherIconAdapter.FOG_NIGHT -> R.drawable.wic_fog_mist
            IWeatherIconAdapter.RAIN_LIGHT,
            IWeatherIconAdapter.CLEAR_TO_BIG_RAIN_LIGHT,
            IWeatherIconAdapter.STORM_RAIN_LIGHT,
            IWeatherIconAdapter.STORM_BIG_RAIN_NIGHT,
            IWeatherIconAdapter.HEAVY_RAIN_NIGHT,
            IWeatherIconAdapter.CLEAR_SMALL_RAIN_NIGHT,
            IWeatherIconAdapter.BIG_RAIN_NIGHT,
            IWeatherIconAdapter.RAIN_STORM_NIGHT,
            IWeatherIconAdapter.BIG_RAIN_STORM_NIGHT -> R.drawable.wic_rain
            IWeatherIconAdapter.CLEAR_THUNDER_BIG_RAIN_LIGHT, IWeatherIconAdapter.CLEAR_THUNDER_RAIN_LIGHT -> R.drawable.wic_thunder
            IWeatherIconAdapter.SNOW_NIGHT,
            IWeatherIconAdapter.CLEAR_SNOW_NORMAL,
            IWeatherIconAdapter.CLEAR_SNOW_SMALL,
            IWeatherIconAdapter.SNOW_BIG_NIGHT,
            IWeatherIconAdapter.CLEAR_SNOW_BIG,
            IWeatherIconAdapter.SMALL_SNOW_NIGHT,
            IWeatherIconAdapter.BIG_SNOW_NIGHT -> R.drawable.wic_snow
            // ICE and BIG_HAIL share the hail icon.
            IWeatherIconAdapter.ICE, IWeatherIconAdapter.BIG_HAIL -> R.drawable.wic_hail
            IWeatherIconAdapter.SLEET_NIGHT, IWeatherIconAdapter.SNOW_RAIN_NIGHT -> R.drawable.wic_sleet
            IWeatherIconAdapter.VERY_HOT -> R.drawable.wic_hot
            IWeatherIconAdapter.VERY_COLD -> R.drawable.wic_cold
            IWeatherIconAdapter.STORM -> R.drawable.wic_wind
            else -> {
                // Any code not listed above ends here, so the function always returns a drawable
                // and never null.
                R.drawable.wic_unkown
            }
        }
    }
}
