/*
 * Holds the fields of an air-quality payload that AqiResult converts into the Aqi model.
 */
package com.weather.widget.briefing.core.weather.source.original

data class AqiResultData(
        val aqi: Int,
        val detail_aqi: DetailAqi,
        val detail_density: DetailAqi,
        val lat: Float,
        val lng: Float,
        val name: String,
        val update_time: String
)
