package com.weather.widget.briefing.core

import androidx.lifecycle.LiveData
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.weather.db.CityWeather

/**
 * Contract for the weather layer; every suspend method is expected to report failure through null,
 * false or an empty list rather than by throwing, as the per-method notes state.
 */
interface IWeatherManager {

    /**
     * Callbacks always receive a city (the manager never passes null).
     */
    interface CityWeatherListener {
        fun onCityWeatherUpdate(cityWeather: CityWeather)
        fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather)
        /**
         * The list is the manager's own result list; listeners should copy it before keeping it.
         */
        fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>)
        fun onCityWeatherAdded(cityWeather: CityWeather)
        fun onCityWeatherDelete(cityWeather: CityWeather)
    }

    /**
     * 开始自动工作
     */
    fun startAutoWork()

    /**
     * 停止自动工作
     */
    fun stopAutoWork()

    /**
     * 实现切换当前显示的城市，[changeToPrimaryCity] 方法会使当前显示的城市[CityWeather]更替为[cityWeather]
     */
    suspend fun changeToPrimaryCity(cityWeather: CityWeather): Boolean

    /**
     * 刷新指定城市天气数据
     */
    suspend fun refreshCityWeather(cityWeather: CityWeather): Boolean

    /**
     * 强制刷新指定城市当前天气
     */
    suspend fun forceRefreshCurrentWeather(cityWeather: CityWeather)

    /**
     * 根据地点的地理信息获取对应的城市天气
     * 不成功时返回的 weatherData 为 null
     */
    suspend fun getCityWeatherByLocation(geoLocation: GeoLocation): CityWeather

    /**
     * 根据id获取对应的城市天气
     * 不成功返回：null
     */
    suspend fun getCityWeatherById(cityWeatherId: Long): CityWeather?

    /**
     * 查询某个城市
     * 不成功或者结果为空，列表的size会为0
     */
    suspend fun searchCity(key: String): List<GeoLocation>

    /**
     * 系统定位
     * 需要申请权限：
     * ACCESS_FINE_LOCATION
     * ACCESS_COARSE_LOCATION
     */
    suspend fun getLocationInfo(): GeoLocation?

    /**
     * 获取主城市信息
     * 没有主城市时返回 CityWeather.emptyValue()
     */
    suspend fun getPrimaryCityWeather(): CityWeather

    /**
     * 添加一个城市
     * 不成功返回：null
     */
    suspend fun addCityWeather(location: GeoLocation): CityWeather?

    /**
     * 删除一个城市
     */
    suspend fun deleteCityWeather(cityWeather: CityWeather): Boolean

    /**
     * 获取所有的城市信息
     * 不成功或者空，列表的size会为0
     */
    suspend fun getAllCityWeather(): List<CityWeather>

    /**
     * 刷新所有的城市数据
     * 不成功或者空，列表的size会为0
     */
    suspend fun refreshAllCityWeather(): List<CityWeather>

    /**
     * 城市天气列表在[getAllCityWeather] [refreshAllCityWeather] [addCityWeather] [changeToPrimaryCity] [forceRefreshCurrentWeather] [deleteCityWeather]
     * 发生改变时被通知。使用时要注意避免内存泄露，及时调运 [removeCityWeatherListener] 释放监听器
     */
    fun addCityWeatherListener(listener: IWeatherManager.CityWeatherListener)

    /**
     * 使用时要注意避免内存泄露，及时调运 [removeCityWeatherListener] 释放监听器
     * @see addCityWeatherListener
     */
    fun removeCityWeatherListener(listener: IWeatherManager.CityWeatherListener)

    /**
     * 设置更新间隔
     * 不需要的情况下设置为 0
     */
    fun setUpdateIntervals(mills: Long)

    /**
     * 更新时间间隔，随着用户选择改变
     */
    fun getCurrentUpdateIntervals(): LiveData<Long>

    /**
     * 获取所有可选的更新时间间隔（毫秒）
     */
    fun getUpdateIntervalsMills(): Array<Long>
}
