/*
 * A lazily created single manager keeps an ordered list of weather sources, filled at
 * construction, and answers each request by querying those sources in turn on the calling thread.
 */
package com.weather.widget.briefing.core.weather.source

import com.weather.widget.briefing.core.weather.source.original.OriginalWeatherSource
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData

/**
 * 气象数据源管理器，获取天气数据通过气象数据源管理器来执行
 */
class WeatherSourceManager private constructor() {

    private val sourceList = mutableListOf<WeatherSource>()

    companion object {
        val instance: WeatherSourceManager by lazy { WeatherSourceManager() }
    }

    init {
        sourceList.add(OriginalWeatherSource())
    }

    /**
     * 在当前线程根据经纬度和语言获取对应的天气数据，返回第一个有结果的数据源的数据
     * @param lat：纬度
     * @param lon：经度
     * @param language：语言
     * @return：天气数据
     */
    fun getWeatherDataSync(
        lat: Float,
        lon: Float,
        language: String? = null,
        lid: Long = -999
    ): WeatherData? {
        // Sources are tried in list order and the first non-null result wins; if every source
        // returns null, so does this call.
        for (source in sourceList) {
            val weather = source.generateWeatherData(lat, lon, language, lid)
            if (weather != null) {
                return weather
            }
        }
        return null
    }
}
