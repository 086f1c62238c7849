package com.weather.widget.briefing.core.weather.source

import com.weather.widget.briefing.core.weather.weatherdata.WeatherData

/**
 * 气象数据源
 */
interface WeatherSource {

    /**
     * 在当前线程根据经纬度和语言获取对应的天气数据
     * @param lat：纬度
     * @param lon：经度
     * @param lang：语言
     * @return：天气数据
     */
    fun generateWeatherData(lat: Float, lon: Float, lang: String?, lid: Long): WeatherData?
}
