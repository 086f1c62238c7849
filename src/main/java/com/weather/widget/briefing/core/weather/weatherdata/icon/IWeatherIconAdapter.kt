/*
 * Defines how an integer weather code is turned into a drawable resource id, and the shared set of
 * codes that every adapter switches on. The codes are plain Int constants in the companion object.
 * The WeatherIcon annotation lists them so that lint can flag other ints wherever the annotation
 * is applied. Implementations pick the image from the code together with the two Boolean flags of
 * getIconRes.
 */
package com.weather.widget.briefing.core.weather.weatherdata.icon

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

interface IWeatherIconAdapter {
    /**
     * Any constant added to the companion object must also be listed here, or lint rejects it
     * wherever WeatherIcon is applied.
     */
    @IntDef(
        NULL_VALUE,
        CLEAR_LIGHT,
        CLEAR_WITH_CLOUD_SMALL_LIGHT,
        CLEAR_WITH_CLOUD_NORMAL_LIGHT,
        CLEAR_WITH_CLOUD_SMALL_2_LIGHT,
        CLEAR_WITH_FOG_LIGHT,
        CLEAR_WITH_CLOUD_HEAVY_LIGHT,
        CLOUD_HEAVY_2_LIGHT,
        BLACK_CLOUD_LIGHT,
        FOG_LIGHT,
        RAIN_LIGHT,
        CLEAR_TO_BIG_RAIN_LIGHT,
        STORM_RAIN_LIGHT,
        STORM_BIG_RAIN_NIGHT,
        CLEAR_THUNDER_BIG_RAIN_LIGHT,
        CLEAR_THUNDER_RAIN_LIGHT,
        HEAVY_RAIN_NIGHT,
        SNOW_NIGHT,
        CLEAR_SNOW_NORMAL,
        CLEAR_SNOW_SMALL,
        SNOW_BIG_NIGHT,
        CLEAR_SNOW_BIG,
        ICE,
        BIG_HAIL,
        SLEET_NIGHT,
        SNOW_RAIN_NIGHT,
        VERY_HOT,
        VERY_COLD,
        STORM,
        CLEAR_NIGHT,
        SMALL_CLOUDY_NIGHT,
        BIG_CLOUDY_NIGHT,
        NORMAL_CLOUDY_NIGHT,
        FOG_NIGHT,
        HEAVY_CLOUDY_NIGHT,
        CLEAR_SMALL_RAIN_NIGHT,
        BIG_RAIN_NIGHT,
        RAIN_STORM_NIGHT,
        BIG_RAIN_STORM_NIGHT,
        SMALL_SNOW_NIGHT,
        BIG_SNOW_NIGHT
    )
    /**
     * SOURCE retention keeps the annotation out of compiled code, so it only affects static checks
     * and never runtime values.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class WeatherIcon

    /**
     * Callers that pass only the code get hasLight false and isLight true. Each adapter decides
     * per code which flag matters, so the same code can yield different resources depending on the
     * flags.
     */
    fun getIconRes(weatherCode: Int, hasLight: Boolean = false, isLight: Boolean = true): Int

    companion object {
        /**
         * The codes are not contiguous: 9, 10, 27 and 28 have no constant, and NULL_VALUE sits far
         * outside the range. Adapters therefore cannot index an array by code and must match each
         * value.
         */
        const val NULL_VALUE = -999
        const val CLEAR_LIGHT = 1
        const val CLEAR_WITH_CLOUD_SMALL_LIGHT = 2
        const val CLEAR_WITH_CLOUD_NORMAL_LIGHT = 3
        const val CLEAR_WITH_CLOUD_SMALL_2_LIGHT = 4
        const val CLEAR_WITH_FOG_LIGHT = 5 //雾
        const val CLEAR_WITH_CLOUD_HEAVY_LIGHT = 6 //大云
        const val CLOUD_HEAVY_2_LIGHT = 7 //大黑云
        const val BLACK_CLOUD_LIGHT = 8 //大黑云
        const val FOG_LIGHT = 11
        const val RAIN_LIGHT = 12
        const val CLEAR_TO_BIG_RAIN_LIGHT = 13 //放晴转大雨
        const val STORM_RAIN_LIGHT = 14
        const val STORM_BIG_RAIN_NIGHT = 15
        const val CLEAR_THUNDER_BIG_RAIN_LIGHT = 16
        const val CLEAR_THUNDER_RAIN_LIGHT = 17
        const val HEAVY_RAIN_NIGHT = 18
        const val SNOW_NIGHT = 19
        const val CLEAR_SNOW_NORMAL = 20 //晴转小雪
        const val CLEAR_SNOW_SMALL = 21 //晴转多小雪
        const val SNOW_BIG_NIGHT = 22
        const val CLEAR_SNOW_BIG = 23 //晴转大雪
        const val ICE = 24
        const val BIG_HAIL = 25
        const val SLEET_NIGHT = 26
        const val SNOW_RAIN_NIGHT = 29
        const val VERY_HOT = 30
        const val VERY_COLD = 31
        const val STORM = 32
        const val CLEAR_NIGHT = 33 //晴夜
        const val SMALL_CLOUDY_NIGHT = 34 //少云夜
        const val BIG_CLOUDY_NIGHT = 35
        const val NORMAL_CLOUDY_NIGHT = 36
        const val FOG_NIGHT = 37
        const val HEAVY_CLOUDY_NIGHT = 38 //阴夜
        const val CLEAR_SMALL_RAIN_NIGHT = 39 //晴转雨夜
        const val BIG_RAIN_NIGHT = 40 //中雨夜
        const val RAIN_STORM_NIGHT = 41
        const val BIG_RAIN_STORM_NIGHT = 42 //大雨夜
        const val SMALL_SNOW_NIGHT = 43 //小雪夜
        const val BIG_SNOW_NIGHT = 44 //大雪夜
    }
}
