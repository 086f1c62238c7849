/*
 * A singleton that coordinates saved locations, the local city weather store and the remote
 * weather source, and tells registered listeners about changes. Lookups first read the stored
 * record by location id and fetch from the source only when the record is missing or canUse()
 * fails, while refresh, add, delete and primary-change calls write through the store and then
 * notify listeners. Most data methods switch to the IO dispatcher, and every notification switches
 * to Main, so callers resume only after all listeners have run. Auto update collects the chosen
 * interval from preferences and re-arms the update alarm on each emitted value, also publishing it
 * through LiveData. Listener registration and auto-work start and stop are synchronized on the
 * instance.
 */
package com.weather.widget.briefing.core

import android.app.AlarmManager
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.IWeatherManager.CityWeatherListener
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.geo.GeoLocationFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.db.CityWeatherLocalSource
import com.weather.widget.briefing.core.weather.source.WeatherSourceManager
import com.weather.widget.briefing.core.weather.update.AlarmHelper
import com.weather.widget.briefing.utils.DataStorePreference
import com.weather.widget.briefing.utils.Logs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 天气管理器的实现
 */
class WeatherManager private constructor() : IWeatherManager {

    /**
     * The instance is created lazily on first access and reused after that; the key names the
     * preference that setUpdateIntervals writes and the startAutoWork collector reads.
     */
    companion object {
        val instance: WeatherManager by lazy { WeatherManager() }
        private val KEY_UPDATE_MILLS = longPreferencesKey("auto_update_mills")
    }

    private val TAG = "WeatherManager"

    // 位置管理器
    private val geoManager = GeoLocationFactory.createGeoLocationManager()

    // 天气数据库
    private val weatherDao = CityWeatherLocalSource.getInstance()

    // 天气数据源 管理器
    private val weatherSourceManager = WeatherSourceManager.instance

    //用来通知城市天气变化的监听器
    private val cityWeatherListeners = mutableListOf<CityWeatherListener>()

    //自动更新天气的时间间隔
    private val updateMills = arrayOf(
        AlarmManager.INTERVAL_HALF_HOUR,
        AlarmManager.INTERVAL_HOUR,
        AlarmManager.INTERVAL_HOUR * 3,
        AlarmManager.INTERVAL_HOUR * 6
    )

    /**
     * Starts at updateMills[2], three hours, which is also the default passed to readLongFlow, so
     * the value reported before the first collected value matches the alarm default.
     */
    private val currentUpdateMills = MutableLiveData(updateMills[2])

    /**
     * Stops startAutoWork from launching a second preference collector while one is running;
     * stopAutoWork clears it.
     */
    private var isAutoStart = false
    /**
     * Holds the collector launched by startAutoWork so that stopAutoWork can cancel it.
     */
    private var autoUpdateScopeJob: Job? = null

    /**
     * 获取主要城市天气
     */
    override suspend fun getPrimaryCityWeather(): CityWeather = withContext(Dispatchers.IO) {
        // 获取主要城市的位置信息
        val primarilyGeo = geoManager.getPrimarilyGeoSync()
        // Without a primary location, no database or network access happens and an empty value is
        // returned.
        if (primarilyGeo == null) {
            return@withContext CityWeather.emptyValue()
        } else {
            // 根据城市的位置信息在数据库中查找
            var cityWeather = weatherDao.getByIdSync(primarilyGeo.id)
            // 如果数据库中没有或者城市天气已过期
            if (cityWeather == null || !cityWeather.canUse()) {
                // 从天气源获取城市天气
                val weatherData = weatherSourceManager.getWeatherDataSync(
                    primarilyGeo.lat.toFloat(),
                    primarilyGeo.lng.toFloat(),
                    language = primarilyGeo.lang
                )
                // 更新城市天气
                if (cityWeather != null) {
                    // The existing record is updated in place with the fetched value as returned,
                    // which may be null.
                    cityWeather.cityId = primarilyGeo.id
                    cityWeather.geoLocation = primarilyGeo
                    cityWeather.weatherData = weatherData
                } else {
                    cityWeather = CityWeather(primarilyGeo.id, primarilyGeo, weatherData)
                }

                // The save happens only on the fetch branch; a usable cached record is returned
                // without a write.
                weatherDao.saveSync(cityWeather)

            }
            return@withContext cityWeather
        }
    }

    /**
     * 获取所有城市天气
     */
    override suspend fun getAllCityWeather(): List<CityWeather> = withContext(Dispatchers.IO) {
        // 获取所有城市的位置信息
        val allGeo = geoManager.getAllInUseGeoSync()
        // Stored records are matched against every in-use location; locations without a record add
        // nothing to the list.
        val resultList = weatherDao.getByGeoLocationListSync(allGeo).toMutableList()
        // 如果数据库中没有城市天气，尝试从天气源获取
        if (resultList.isEmpty() && AppContext.mAppContext.activityCount != 0) {
            // This fallback runs only when no stored record matched and activityCount is non-zero;
            // it tries the located city alone.
            val locationGeo = geoManager.getGeoLocationSync() // 获取定位城市
            if (locationGeo != null) {
                val weatherData = weatherSourceManager.getWeatherDataSync(
                    locationGeo.lat.toFloat(),
                    locationGeo.lng.toFloat(),
                    language = locationGeo.lang
                )
                // A failed fetch saves nothing and the list stays empty.
                if (weatherData != null) {
                    val cityWeather = CityWeather(locationGeo.id, locationGeo, weatherData)
                    weatherDao.saveSync(cityWeather)
                    resultList.add(cityWeather)
                }
            }
        }
        return@withContext resultList
    }

    /**
     * 搜索城市
     * 返回搜索结果的位置信息列表
     */
    override suspend fun searchCity(key: String): List<GeoLocation> = withContext(Dispatchers.IO) {
        // Passes the key straight to the location manager; the only change is the move to the IO
        // dispatcher.
        return@withContext geoManager.searchGeoLocationSync(key)
    }

    /**
     * 添加城市天气
     */
    override suspend fun addCityWeather(location: GeoLocation): CityWeather? =
        withContext(Dispatchers.IO) {

            // Weather is fetched before the location is registered, so a network failure still
            // adds the location and saves a new record with null data; a stored record keeps its
            // weather.
            val weatherData = weatherSourceManager.getWeatherDataSync(
                location.lat.toFloat(),
                location.lng.toFloat(),
                language = location.lang
            )

            // 使用 GeoLocationManager 存储 GeoLocation 并获取其 ID
            val locationId = geoManager.addGeoInUseSync(location) ?: return@withContext null
            // The id comes from geoManager, so a location that was registered before maps to its
            // earlier record.
            val existCityWeather = weatherDao.getByIdSync(locationId)
            var cityWeather = existCityWeather
            if (cityWeather != null) {
                cityWeather.cityId = locationId
                cityWeather.geoLocation = location
                cityWeather.weatherData = weatherData ?: cityWeather.weatherData
            } else {
                cityWeather = CityWeather(locationId, location, weatherData)
            }
            // 将 CityWeather 存储到本地数据库
            weatherDao.saveSync(cityWeather)

            // 数据库中已有该城市则通知更新，否则通知新增
            if (existCityWeather != null) {
                // The choice depends on whether a weather record existed before this call, not on
                // whether the location was new to geoManager.
                notifyCityWeatherUpdate(cityWeather)
            } else {
                notifyCityWeatherAdded(cityWeather)
            }

            return@withContext cityWeather
        }

    /**
     * 删除城市天气。
     */
    override suspend fun deleteCityWeather(cityWeather: CityWeather): Boolean = withContext(Dispatchers.IO) {
        // 记录删除前是否是主要城市
        val deleteFromPrimary = cityWeather.geoLocation?.isPrimarily ?: false

        // 从 GeoLocationManager 中删除对应的 GeoLocation
        val deleteSuccess = geoManager.removeGeoFromInUseSync(
            cityWeather.geoLocation ?: GeoLocation() // 如果为空，给一个默认值
        )
        // If the location cannot be removed, the record stays in the database and no listener is
        // told.
        if (!deleteSuccess) return@withContext deleteSuccess

        // 获取主要城市信息
        geoManager.getPrimarilyGeoSync()

        // 将 CityWeather 从本地数据库中删除
        weatherDao.deleteCityWeather(cityWeather)

        // Listeners hear about the deletion before any primary-city replacement notice.
        notifyCityWeatherDelete(cityWeather)

        // 如果删除的是主要城市的天气，需要获取新的主要城市，并通知新的主要城市的天气更新
        if (deleteFromPrimary) {
            // The replacement is taken from getGeoLocationSync; if that location or its stored
            // record is missing, the call still returns true but sends no primary notice.
            val location = geoManager.getGeoLocationSync() ?: return@withContext deleteSuccess
            val primaryCityWeather = weatherDao.getByIdSync(location.id) ?: return@withContext deleteSuccess
            notifyPrimaryCityWeatherUpdate(primaryCityWeather)
        }

        return@withContext deleteSuccess
    }

    /**
     * 将某城市天气设为主要城市天气。
     */
    override suspend fun changeToPrimaryCity(cityWeather: CityWeather): Boolean = withContext(Dispatchers.IO)  {
        // 获取原来的主要城市信息
        val oldPrimaryCityId = geoManager.getPrimarilyGeoSync()?.id ?: -1L

        // 现在将给定的 GeoLocation 设置为主要城市，返回是否设置成功
        val setSuccess =  cityWeather.geoLocation?.let{
            // A record without a geoLocation returns false at once, with no change made.
            geoManager.changeToPrimarilySync(it)
        } ?: return@withContext false

        if (setSuccess) {
            //取消原来的主要城市设置
            val oldPrimaryCity = weatherDao.getByIdSync(oldPrimaryCityId)
            // With no earlier primary, the id looked up is -1L; a found old record has its flag
            // cleared and is saved, so the stored copy no longer claims to be primary.
            if (oldPrimaryCity != null) {
                oldPrimaryCity.geoLocation?.isPrimarily = false
                weatherDao.saveSync(oldPrimaryCity)
            }
            // The given record is saved as passed, after the old primary is saved.
            weatherDao.saveSync(cityWeather)

            notifyPrimaryCityWeatherUpdate(cityWeather)

        }

        return@withContext setSuccess
    }

    /**
     * 刷新城市天气。
     */
    override suspend fun refreshCityWeather(cityWeather: CityWeather): Boolean = withContext(Dispatchers.IO)  {
        // A record without a location cannot be refreshed: false is returned with no fetch and no
        // notification.
        var geoLocation = cityWeather.geoLocation ?: return@withContext false

        // 处理定位数据的特殊情况：
        // - 如果是定位数据，且应用处于前台，尝试获取最新的定位信息：
        //   - 如果获取定位失败，则使用旧的定位信息继续查询天气数据
        // - 根据位置信息查询天气数据
        // - 如果天气数据获取成功，则更新缓存，并返回 true
        // - 如果天气数据获取失败，则发送一条城市天气更新通知，并返回 false
         if (geoLocation.isLocateData && AppContext.mAppContext.activityCount != 0) {
            val currentGeo = geoManager.getGeoLocationSync()
             geoLocation =  currentGeo ?:  geoLocation
         }


        // The lid is derived from the previous weather data for the current coordinates; with no
        // previous data or no lId, -999L is passed instead.
        val resolvedLid = cityWeather.weatherData?.lId?.getLid(
            geoLocation.lat.toFloat(),
            geoLocation.lng.toFloat()
        ) ?: -999L

        val newData = weatherSourceManager.getWeatherDataSync(
            geoLocation.lat.toFloat(),
            geoLocation.lng.toFloat(),
            language = geoLocation.lang,
            lid = resolvedLid
        )
        if (newData != null) {
            // 更新缓存
            cityWeather.cityId = geoLocation.id
            // The possibly newer located geoLocation replaces the stored one, so its id and
            // coordinates are what the record is saved under.
            cityWeather.geoLocation = geoLocation
            cityWeather.weatherData = newData
            weatherDao.saveSync(cityWeather)
            notifyCityWeatherUpdate(cityWeather)
            if (geoLocation.isPrimarily) {
                notifyPrimaryCityWeatherUpdate(cityWeather)
            }
            return@withContext true
        } else {
            // On failure, listeners receive the unchanged record, so they can stop waiting even
            // though the data is old.
            notifyCityWeatherUpdate(cityWeather)
            if (geoLocation.isPrimarily) {
                notifyPrimaryCityWeatherUpdate(cityWeather)
            }
            return@withContext false
        }
    }

    /**
     * 刷新所有城市天气。
     */
    override suspend fun refreshAllCityWeather(): List<CityWeather> = withContext(Dispatchers.IO)  {
        val result = mutableListOf<CityWeather>()
        val allInUseGeo = geoManager.getAllInUseGeoSync()

        for (geo in allInUseGeo) {
            // Located entries are swapped for a fresh fix when activityCount is non-zero, falling
            // back to the stored location, as in refreshCityWeather.
            val geoNew = if (geo.isLocateData && AppContext.mAppContext.activityCount != 0) {
                geoManager.getGeoLocationSync() ?: geo
            } else geo

            // A city with no stored record gets an empty value, which is filled and saved only if
            // the fetch succeeds; otherwise the empty value is still added to the result.
            val cityWeather = weatherDao.getByIdSync(geoNew.id)
                ?: CityWeather.emptyValue()

            val data = weatherSourceManager.getWeatherDataSync(
                geoNew.lat.toFloat(),
                geoNew.lng.toFloat(),
                language = geoNew.lang
            )
            if (data != null) {
                //更新缓存
                cityWeather.cityId = geoNew.id
                cityWeather.weatherData = data
                cityWeather.geoLocation = geoNew
                weatherDao.saveSync(cityWeather)
            }

            // Only the primary city gets a per-city notice, whether or not its fetch succeeded;
            // other cities are reported only through the list notice after the loop.
            if (geoNew.isPrimarily) {
                notifyPrimaryCityWeatherUpdate(cityWeather)
            }
            result.add(cityWeather)
        }
        // One list notice carries every city in in-use order, including ones whose fetch failed.
        notifyCityWeatherListRefresh(result)
        return@withContext result
    }

    /**
     * 根据城市天气的 ID 获取城市天气。
     */
    override suspend fun getCityWeatherById(cityWeatherId: Long): CityWeather? {
        // Calls the dao's getById directly without switching dispatcher, unlike the other lookups,
        // which use the Sync calls inside withContext.
        return weatherDao.getById(cityWeatherId)
    }

    //region 自动更新天气

    /**
     * 开始自动工作。
     */
    @Synchronized
    override fun startAutoWork() {
        // A repeated call while auto work is running returns without launching another collector.
        if (isAutoStart) return
        isAutoStart = true

        //自动更新天气配置
        autoUpdateScopeJob = GlobalScope.launch {
            // Each value emitted by the preference cancels the current alarm, arms a new one and
            // posts the interval; choosing INTERVAL_HOUR, for example, re-arms the alarm with
            // 3,600,000 ms. postValue is used because the collector does not run on the main
            // thread.
            DataStorePreference.getInstance(AppContext.context)
                .readLongFlow(KEY_UPDATE_MILLS, updateMills[2]).collect { newMills ->
                    AlarmHelper.cancelAutoUpdateAlarm()
                    AlarmHelper.startAutoUpdateAlarm(newMills)
                    currentUpdateMills.postValue(newMills)
                    Logs.d(TAG, "修改更新时间: $newMills")
                }
        }
        //开机启动重设广播
        AlarmHelper.enableBootReceiver()
    }

    /**
     * 停止自动工作。
     */
    @Synchronized
    override fun stopAutoWork() {
        //自动更新天气配置
        autoUpdateScopeJob?.cancel()
        // The alarm is cancelled and the boot receiver disabled after the collector is cancelled,
        // so no new value can re-arm the alarm afterwards.
        AlarmHelper.cancelAutoUpdateAlarm()
        AlarmHelper.disableBootReceiver()
        // Clearing the flag lets a later startAutoWork launch a fresh collector.
        isAutoStart = false
    }

    //endregion

    //region 通知天气变化

    /**
     * 添加城市天气变化监听器
     */
    @Synchronized
    override fun addCityWeatherListener(listener: CityWeatherListener) {
        // A listener registered twice is kept once, so it receives each event once.
        if (cityWeatherListeners.contains(listener)) {
            return
        }
        cityWeatherListeners.add(listener)
    }


    /**
     * 移除城市天气变化监听器
     */

    @Synchronized
    override fun removeCityWeatherListener(listener: CityWeatherListener) {
        // Removing a listener that is not registered has no effect.
        cityWeatherListeners.remove(listener)
    }

    /**
     *通知某个城市的天气数据已更新。
     */
    private suspend fun notifyCityWeatherUpdate(cityWeather: CityWeather) {
        withContext(Dispatchers.Main) {
            // Listeners are called in registration order on Main, and the calling coroutine waits
            // until the last one returns.
            cityWeatherListeners.forEach { it.onCityWeatherUpdate(cityWeather) }
        }
    }

    /**
     * 通知主要城市的天气数据已更新。
     */
    private suspend fun notifyPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        withContext(Dispatchers.Main) {
            // Same dispatch as notifyCityWeatherUpdate, but calls onPrimaryCityWeatherUpdate.
            cityWeatherListeners.forEach { it.onPrimaryCityWeatherUpdate(cityWeather) }
        }
    }

    /**
     * 通知某个城市的天气数据已删除。
     */
    private suspend fun notifyCityWeatherDelete(cityWeather: CityWeather) {
        withContext(Dispatchers.Main) {
            // Called after the record has been deleted from the database.
            cityWeatherListeners.forEach { it.onCityWeatherDelete(cityWeather) }
        }
    }

    /**
     * 通知某个城市的天气数据已添加。
     */
    private suspend fun notifyCityWeatherAdded(cityWeather: CityWeather) {
        withContext(Dispatchers.Main) {
            // Sent by addCityWeather only when no record existed before the call.
            cityWeatherListeners.forEach { it.onCityWeatherAdded(cityWeather) }
        }
    }

    /**
     * 通知城市天气列表已刷新。
     */
    private suspend fun notifyCityWeatherListRefresh(cityWeather: List<CityWeather>) {
        withContext(Dispatchers.Main) {
            // Receives the whole result list of refreshAllCityWeather at once.
            cityWeatherListeners.forEach { it.onCityWeatherListRefresh(cityWeather) }
        }
    }

    //endregion


    //region 提供给管理器外部使用

    /**
     * 获取可选的自动更新天气时间间隔列表。
     */
    override fun getUpdateIntervalsMills(): Array<Long> = updateMills

    /**
     * 获取当前自动更新天气的时间间隔
     */
    override fun getCurrentUpdateIntervals(): LiveData<Long> {
        // Returned as LiveData, so callers can observe the interval but cannot set it.
        return currentUpdateMills
    }

    /**
     * 更新 自动更新天气的时间间隔
     */
    override fun setUpdateIntervals(mills: Long) {

        // Only intervals in updateMills are accepted; INTERVAL_HOUR * 2, for example, throws. The
        // LiveData is not changed here; the startAutoWork collector picks up the stored value,
        // re-arms the alarm and posts it, so nothing changes until auto work is running.
        if (!updateMills.contains(mills)) throw Exception("not support this mills")
        //保存更新间隔设置
        CoroutineScope(Dispatchers.Main).launch {
            // The write runs in its own scope on Main, so this method returns before the value is
            // stored.
            DataStorePreference.getInstance(AppContext.context)
                .writeLongData(KEY_UPDATE_MILLS, mills)
        }
    }

    /**
     * 获取当前定位信息
     * 不会执行更多操作
     */
    override suspend fun getLocationInfo(): GeoLocation? = withContext(Dispatchers.IO) {
        //只是获取
        return@withContext geoManager.getGeoLocationSync()
    }

    /**
     * 根据位置获取城市天气信息
     */
    override suspend fun getCityWeatherByLocation(geoLocation: GeoLocation): CityWeather = withContext(Dispatchers.IO) {
        //根据城市的位置信息在数据库中查找
        var cityWeather = weatherDao.getByIdSync(geoLocation.id)
        //如果数据库中没有或者城市天气已过期
        if (cityWeather == null || !cityWeather.canUse()) {
            //从天气源获取城市天气
            val weatherData = weatherSourceManager.getWeatherDataSync(
                geoLocation.lat.toFloat(),
                geoLocation.lng.toFloat(),
                language = geoLocation.lang
            )
            //更新城市天气
            if (cityWeather != null) {
                // As in getPrimaryCityWeather, an existing record takes the fetched value as is,
                // which may be null.
                cityWeather.cityId = geoLocation.id
                cityWeather.geoLocation = geoLocation
                cityWeather.weatherData = weatherData
            } else {
                cityWeather = CityWeather(geoLocation.id, geoLocation, weatherData)
            }
            // The save is skipped when the cached record is still usable.
            weatherDao.saveSync(cityWeather)
        }

        return@withContext cityWeather
    }


    /**
     * 强制更新当前定位的天气信息
     */
    override suspend fun forceRefreshCurrentWeather(cityWeather: CityWeather): Unit = withContext(Dispatchers.IO) {
        // 强制获取实时定位信息
        val forceLocation = geoManager.getGeoLocationSync()
        // 现在可直接强制更新当前定位的天气
        if (forceLocation != null) {
            // A fresh fix is available, so the stored location is brought up to date before the
            // weather is fetched.
            Logs.d(TAG,"forceLocation != null")
            val geoLocation = cityWeather.geoLocation
            // A record without a geoLocation is left untouched and no listener is told.
            if (geoLocation != null) {
                // The fresh fix is combined with the record's own geoLocation object, and that
                // same object is then persisted and used for the fetch coordinates.
                geoLocation.cloneNewLocationInto(forceLocation)
                // 将最新的位置信息更新到数据库中
                geoManager.updateGeo(geoLocation)
                //从天气源获取城市天气
                val weatherData = weatherSourceManager.getWeatherDataSync(
                    geoLocation.lat.toFloat(),
                    geoLocation.lng.toFloat(),
                    language = geoLocation.lang
                )
                // A failed fetch (null) saves nothing, so the cached weather stays; listeners are
                // still told, as in refreshCityWeather.
                if (weatherData != null) {
                    cityWeather.weatherData = weatherData
                    weatherDao.saveSync(cityWeather)
                }

                //定位到最新数据通知
                if (geoLocation.isPrimarily) {
                    Logs.d(TAG,"forceRefreshCurrentWeather -> notifyPrimaryCityWeatherUpdate")
                    // Only one kind of notice is sent: primary records get the primary notice,
                    // others the plain update; refreshCityWeather sends both to a primary city.
                    notifyPrimaryCityWeatherUpdate(cityWeather)
                } else {
                    Logs.d(TAG,"forceRefreshCurrentWeather -> notifyCityWeatherUpdate")
                    notifyCityWeatherUpdate(cityWeather)
                }
            }
        } else {
            // With no fix, the normal refresh runs and its Boolean result is ignored.
            Logs.d(TAG,"forceLocation = null -> refreshCityWeather")
            // 没有获得新的定位，进入正常刷新
            refreshCityWeather(cityWeather)
        }

    }

    //endregion
}
