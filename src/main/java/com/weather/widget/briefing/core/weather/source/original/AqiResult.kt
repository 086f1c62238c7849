/*
 * Turns a parsed air-quality response into the app's Aqi model and adds a level from 0 to 5; any
 * status other than ok yields null.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.Aqi

data class AqiResult(
        val data: AqiResultData,
        val status: String
) {

    // 转化为天气接口的AQI数据
    fun converterAqi(): Aqi? {
        if (status != "ok") {
            return null
        }
        val aqi = Aqi()
        aqi.name = data.name
        aqi.aqi = data.aqi
        aqi.normal = data.detail_aqi.converterAqiData()
        aqi.density = data.detail_density.converterAqiData()
        aqi.updateTime = data.update_time
        aqi.aqiPosition = decideAqiLevel(aqi.aqi)
        return aqi
    }

    /**
     * 根据数值得到当前日期Aqi值对应的等级
     * @param aqi: 当前Aqi值
     * @return 当前Aqi值对应的等级
     */
    private fun decideAqiLevel(aqi: Int): Int {
        if (aqi <= 0) {
            return 0
        }
        // Levels step every 50: 1-50 gives 0, 51-100 gives 1, 201-300 both give 4, and 301 or more
        // gives 5.
        var level = aqi / 50
        if (aqi % 50 == 0 && aqi > 0) {
            level--
        }
        if (level > 4) {
            level--
        }
        return if (level > 5) 5 else level
    }

}
