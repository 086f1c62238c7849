/*
 * Holds one air quality reading with its normal and density pollutant sets, and turns aqiPosition
 * into a localized title and description from two string arrays.
 */
package com.weather.widget.briefing.core.weather.weatherdata

import android.content.Context
import com.weather.widget.briefing.R

data class Aqi(
        var name: String = "",
        var aqi: Int = -999,
        var normal: AqiData = AqiData(),
        var density: AqiData = AqiData(),
        var updateTime: String = "",
        var aqiPosition: Int = 0
) {

    companion object {
        val AQI_LEVEL_ARRAY = arrayOf(50, 100, 150, 200, 300)
    }

    /**
     * aqiPosition indexes each string array directly, so it must be below that array's size or the
     * lookup throws.
     */
    fun getAqiTitle(context: Context): String {
        val array = context.resources.getStringArray(R.array._lib_aqi_titles)
        return array[aqiPosition]
    }

    fun getAqiDes(context: Context): String {
        val array = context.resources.getStringArray(R.array._lib_aqi_descriptions)
        return array[aqiPosition]
    }

}
