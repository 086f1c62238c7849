/*
 * Holds one set of pollutant readings and copies each reading into a new AqiData, with no scaling
 * or checks.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.AqiData

data class DetailAqi(
    val co: Float,
    val no2: Float,
    val o3: Float,
    val pm10: Float,
    val pm25: Float,
    val so2: Float
) {
    /**
     * Each call returns a separate AqiData, so changing the result leaves this DetailAqi
     * untouched.
     */
    fun converterAqiData(): AqiData {
        return AqiData().apply {
            this.co = this@DetailAqi.co
            this.no2 = this@DetailAqi.no2
            this.o3 = this@DetailAqi.o3
            this.pm10 = this@DetailAqi.pm10
            this.pm25 = this@DetailAqi.pm25
            this.so2 = this@DetailAqi.so2
        }
    }
}
