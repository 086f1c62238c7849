/*
 * Singleton data source that reads and writes cached city weather through the CityWeatherDao taken
 * once from NewWeatherDatabase. Suspend lookups run their blocking twins on Dispatchers.IO, while
 * suspend saves call the DAO's own suspend insert. Single saves copy the returned row id back onto
 * the passed object, so saving it again replaces that row instead of adding one.
 */
package com.weather.widget.briefing.core.weather.db

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.NewWeatherDatabase
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.utils.Logs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CityWeatherLocalSource private constructor() : ICityWeatherSource {
    private val TAG: String = "CityWeatherLocalSource"
    private val cityWeatherDao: CityWeatherDao
    init {
        val db: NewWeatherDatabase =
            NewWeatherDatabase.getInstance(AppContext.context)
        cityWeatherDao = db.cityWeatherDao()
    }

    override suspend fun getById(cityId: Long): CityWeather? {
        Logs.d(TAG, "getById -> cityId = $cityId")
        return withContext(Dispatchers.IO) {
            getByIdSync(cityId)
        }
    }

    override fun getByIdSync(cityId: Long): CityWeather? {
        return cityWeatherDao.getByCityIdSync(cityId)
    }

    override suspend fun save(data: CityWeather) {
        Logs.d(TAG, "save -> save : data = [cityId = ${data.cityId} ;")
        data.id = cityWeatherDao.save(data)
    }

    override fun saveSync(data: CityWeather) {
        Logs.d(TAG, "saveSync -> save : data = cityId = ${data.cityId} ;")
        data.id = cityWeatherDao.saveSync(data)
    }

    override suspend fun getByGeoLocationList(cityList: List<GeoLocation>): List<CityWeather> {
        return withContext(Dispatchers.IO) {
            getByGeoLocationListSync(cityList)
        }
    }

    /**
     * Queries each city separately for its newest row and skips cities with none, so the result
     * can be shorter than cityList and its indices need not match.
     */
    override fun getByGeoLocationListSync(cityList: List<GeoLocation>): List<CityWeather> {
        Logs.d(TAG, "getByGeoLocationListSync -> cityList = " + cityList.size)
        val cityIds: MutableList<Long> = mutableListOf()
        cityList.forEach {
            cityIds.add(it.id)
        }
        val result: MutableList<CityWeather> = mutableListOf()
        cityIds.forEach {
            val cityWeather: CityWeather? = cityWeatherDao.getByCityIdSync(it)
            cityWeather?.let { t -> result.add(t) }
        }
        return result
    }

    /**
     * Unlike save, generated ids are not written back, so these objects keep their existing id and
     * any still at 0 insert new rows if saved again.
     */
    override suspend fun saveSeveral(dataList: List<CityWeather>) {
        Logs.d(TAG, "saveSeveral -> saveSeveral : " + dataList.size)
        cityWeatherDao.saveSeveral(dataList)
    }

    override fun deleteCityWeather(data: CityWeather): Int {
        Logs.d(TAG, "deleteCityWeather -> data = ${data.cityId}}")
        return cityWeatherDao.deleteWeather(data)
    }

    companion object {
        /**
         * Renames the getter, whose default JVM name getInstance would clash with the method
         * below.
         */
        @get:JvmName("lazyInstance")
        private val instance: CityWeatherLocalSource by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CityWeatherLocalSource()
        }

        fun getInstance(): CityWeatherLocalSource {
            return instance
        }
    }
}
