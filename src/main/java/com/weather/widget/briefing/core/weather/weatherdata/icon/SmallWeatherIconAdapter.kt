/*
 * Maps each weather code to one of the small drawable icons by grouping related codes into a
 * single when branch. Most groups return one fixed image. Only the clear and cloudy groups look at
 * the flags to pick a day or night variant. Any code not listed falls through to the unknown icon,
 * including NULL_VALUE and the unused numbers between constants.
 */
package com.weather.widget.briefing.core.weather.weatherdata.icon

import com.weather.widget.briefing.R

class SmallWeatherIconAdapter : IWeatherIconAdapter {
    override fun getIconRes(weatherCode: Int, hasLight: Boolean, isLight: Boolean): Int {
        return when (weatherCode) {
            // The day or night image here depends only on isLight, not on the code, and hasLight
            // is ignored. For example, CLEAR_NIGHT with the default isLight true still returns the
            // day image.
            IWeatherIconAdapter.CLEAR_LIGHT, IWeatherIconAdapter.CLEAR_NIGHT -> if (isLight) R.drawable.wic_clear_d_small
            else R.drawable.wic_clear_n_small

            // For every cloudy code, hasLight false returns the neutral cloudy icon whatever
            // isLight says. Only when hasLight is true does isLight choose between the two
            // variants; for example, (HEAVY_CLOUDY_NIGHT, true, false) gives the n image.
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_SMALL_LIGHT,
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_NORMAL_LIGHT,
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_SMALL_2_LIGHT,
            IWeatherIconAdapter.CLEAR_WITH_CLOUD_HEAVY_LIGHT,
            IWeatherIconAdapter.CLOUD_HEAVY_2_LIGHT,
            IWeatherIconAdapter.BLACK_CLOUD_LIGHT,
            IWeatherIconAdapter.SMALL_CLOUDY_NIGHT,
            IWeatherIconAdapter.BIG_CLOUDY_NIGHT,
            IWeatherIconAdapter.NORMAL_CLOUDY_NIGHT,
            IWeatherIconAdapter.HEAVY_CLOUDY_NIGHT -> if (!hasLight) R.drawable.wic_cloudy_small else {
                if (isLight) R.drawable.wic_cloudy_d_small else R.drawable.wic_cloudy_n_small
            }

            IWeatherIconAdapter.CLEAR_WITH_FOG_LIGHT, IWeatherIconAdapter.FOG_LIGHT, IWeatherIconAdapter.FOG_NIGHT -> R.drawable.wic_fog_mist_small
            IWeatherIconAdapter.RAIN_LIGHT,
            IWeatherIconAdapter.CLEAR_TO_BIG_RAIN_LIGHT,
            IWeatherIconAdapter.STORM_RAIN_LIGHT,
            IWeatherIconAdapter.STORM_BIG_RAIN_NIGHT,
            IWeatherIconAdapter.HEAVY_RAIN_NIGHT,
            IWeatherIconAdapter.CLEAR_SMALL_RAIN_NIGHT,
            IWeatherIconAdapter.BIG_RAIN_NIGHT,
            IWeatherIconAdapter.RAIN_STORM_NIGHT,
            IWeatherIconAdapter.BIG_RAIN_STORM_NIGHT -> R.drawable.wic_rain_small

            IWeatherIconAdapter.CLEAR_THUNDER_BIG_RAIN_LIGHT, IWeatherIconAdapter.CLEAR_THUNDER_RAIN_LIGHT -> R.drawable.wic_thunder_small
            IWeatherIconAdapter.SNOW_NIGHT,
            IWeatherIconAdapter.CLEAR_SNOW_NORMAL,
            IWeatherIconAdapter.CLEAR_SNOW_SMALL,
            IWeatherIconAdapter.SNOW_BIG_NIGHT,
            IWeatherIconAdapter.CLEAR_SNOW_BIG,
            IWeatherIconAdapter.SMALL_SNOW_NIGHT,
            IWeatherIconAdapter.BIG_SNOW_NIGHT -> R.drawable.wic_snow_small

            IWeatherIconAdapter.ICE, IWeatherIconAdapter.BIG_HAIL -> R.drawable.wic_hail_small
            IWeatherIconAdapter.SLEET_NIGHT, IWeatherIconAdapter.SNOW_RAIN_NIGHT -> R.drawable.wic_sleet_small
            IWeatherIconAdapter.VERY_HOT -> R.drawable.wic_hot_small
            IWeatherIconAdapter.VERY_COLD -> R.drawable.wic_cold_small
            IWeatherIconAdapter.STORM -> R.drawable.wic_wind_small
            else -> R.drawable.wic_unkown_small
        }
    }
}
