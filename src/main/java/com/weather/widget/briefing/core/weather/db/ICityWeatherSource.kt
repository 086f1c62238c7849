/*
 * Contract for the cached city weather store; most operations come in a suspend form and a
 * blocking Sync form for callers outside coroutines.
 */
package com.weather.widget.briefing.core.weather.db

import com.weather.widget.briefing.core.geo.GeoLocation

interface ICityWeatherSource {
    suspend fun getById(cityId : Long) : CityWeather?

    fun getByIdSync(cityId : Long) : CityWeather?

    suspend fun save(data: CityWeather)

    fun saveSync(data: CityWeather)

    suspend fun getByGeoLocationList(cityList: List<GeoLocation>): List<CityWeather>

    fun getByGeoLocationListSync(cityList: List<GeoLocation>): List<CityWeather>

    suspend fun saveSeveral(dataList: List<CityWeather>)

    /**
     * Returns how many rows were removed.
     */
    fun deleteCityWeather(data: CityWeather): Int
}
