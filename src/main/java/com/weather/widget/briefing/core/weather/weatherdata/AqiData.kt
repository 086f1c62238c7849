/*
 * Groups six pollutant readings, with -999f as the default for any value not set.
 */
package com.weather.widget.briefing.core.weather.weatherdata

data class AqiData(var pm25: Float = -999f,
                   var pm10: Float = -999f,
                   var co: Float = -999f,
                   var so2: Float = -999f,
                   var o3: Float = -999f,
                   var no2: Float = -999f)
