/*
 * Holds the main screen's state: the selected city's weather in one LiveData, with hourly, daily,
 * location and city-name views derived from it, plus an in-memory list of every stored city. The
 * model registers itself as a listener of the weather manager at construction, and the manager's
 * callbacks keep the list and the selection in step. start() fills the list and picks the shown
 * city, while the refresh and delete methods only hand work to the manager. The id of the last
 * shown city is kept in preferences so the choice survives restarts.
 */
package com.weather.widget.briefing.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.widget.tablayout.TabEntity
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainModel(private val context: Context) : ViewModel(), IWeatherManager.CityWeatherListener {

    val weather = MutableLiveData<CityWeather>()

    /**
     * 每小时的天气信息
     */
    val hourly = weather.map { it.weatherData?.hourForecast ?: emptyList() }

    /**
     * 每日的天气信息
     */
    val daily = weather.map { it.weatherData?.dayForecast ?: emptyList() }

    /**
     * Falls back to a default GeoLocation when the city has none.
     */
    val location = weather.map {
        it.geoLocation ?: GeoLocation()
    }

    val currentCityName = weather.map { it.geoLocation?.cityName ?: context.getString(R.string.unknown) }

    /**
     * 通知城市发生切换
     */
    val changeCityLiveData = MutableLiveData<Any>()

    /**
     * Mirror of the manager's city list, rewritten by start() and the listener callbacks and
     * searched by id when picking the shown city.
     */
    val allCityWeather: MutableList<CityWeather> = mutableListOf()

    private val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()

    /**
     * Preferences key for the id of the last shown city.
     */
    private val lastShownCityId = "last_shown_city_id"

    init {
        weatherManager.addCityWeatherListener(this)
    }

    /**
     * Builds one tab per title in main_tab_titles, taking the selected and unselected icons at the
     * same position; the title array must have no more than four entries, since each icon array
     * holds four.
     */
    fun prepareTabData(): List<TabEntity> {
        val tabStrings = context.resources.getStringArray(R.array.main_tab_titles)
        val selIconResArrays = arrayOf(
            R.drawable.ic_main_tab_home_sel,
            R.drawable.ic_main_tab_hourly_sel,
            R.drawable.ic_main_tab_daily_sel,
            R.drawable.ic_main_tab_radar_sel
        )
        val unselIconResArrays = arrayOf(
            R.drawable.ic_main_tab_home_unsel,
            R.drawable.ic_main_tab_hourly_unsel,
            R.drawable.ic_main_tab_daily_unsel,
            R.drawable.ic_main_tab_radar_unsel
        )

        return tabStrings.map {
            val index = tabStrings.indexOf(it)
            TabEntity(it, selIconResArrays[index], unselIconResArrays[index])
        }
    }

    /**
     * Replaces the list with the manager's stored cities, then chooses the shown city from the
     * saved id.
     */
    fun start() {
        viewModelScope.launch {
            allCityWeather.clear()
            allCityWeather.addAll(weatherManager.getAllCityWeather())
            resetCurrentCityWeather()
        }
    }

    /**
     * With nothing shown there is no city to refresh, so it loads the whole list instead.
     */
    fun refreshCurrent() {
        if (weather.value != null) {
            viewModelScope.launch {
                weatherManager.refreshCityWeather(weather.value!!)
            }
        } else {
            start()
        }
    }

    fun forceRefreshCurrent() {
        Logs.d("MainModel", "forceRefreshCurrent")
        if (weather.value != null) {
            Logs.d("MainModel", "weatherManager.forceRefreshCurrentWeather")
            // Runs on the IO dispatcher; only a primary city goes through
            // forceRefreshCurrentWeather, and any other city gets an ordinary refresh.
            viewModelScope.launch(Dispatchers.IO) {
                if (weather.value?.geoLocation?.isPrimarily == true) {
                    weatherManager.forceRefreshCurrentWeather(weather.value!!)
                } else {
                    weatherManager.refreshCityWeather(weather.value!!)
                }
            }
        } else {
            Logs.d("MainModel", "start")
            start()
        }
    }

    fun refreshAll() {
        viewModelScope.launch {
            weatherManager.refreshAllCityWeather()
        }
    }

    /**
     * The id is saved and the statistic counted even when the city is already shown.
     */
    fun selectCityWeather(cityWeather: CityWeather) {
        saveLastShownCityId(cityWeather.cityId)
        StatisticalWrapper.cityChange()
        // 只有不同城市时，才需进行处理
        if (weather.value?.cityId != cityWeather.cityId) {
            notifyWeatherChanged(cityWeather)
            notifyCityChanged()
        }
    }

    fun deleteCityWeather(cityWeather: CityWeather) {
        StatisticalWrapper.cityDeleteClick()
        viewModelScope.launch {
            weatherManager.deleteCityWeather(cityWeather)
        }
    }

    /**
     * Sets the same value again so every mapped LiveData and observer recomputes, letting the
     * displays pick up a changed unit.
     */
    fun resetUnit() {
        notifyWeatherChanged(weather.value)
    }

    private fun resetCurrentCityWeather() {
        for (cityWeather in allCityWeather) {
            // A stored id of 0 means no city has been saved yet, and then only the primary city can
            // be chosen.
            if (getLastShownCityId() == 0L) {
                if (cityWeather.geoLocation?.isPrimarily == true) {
                    notifyWeatherChanged(cityWeather)
                }
            } else {
                // The saved city wins wherever it stands in allCityWeather; the primary city is
                // taken only when the saved one is not in the list. If nothing matches, weather
                // keeps its old value.
                if (cityWeather.cityId == getLastShownCityId()) {
                    notifyWeatherChanged(cityWeather)
                } else {
                    if (cityWeather.geoLocation?.isPrimarily == true &&
                        findItemIndexById(getLastShownCityId()) == null) {
                        notifyWeatherChanged(cityWeather)
                    }
                }
            }
        }
    }

    /**
     * Skips only when both old and new are null, so resetUnit with nothing shown does nothing; a
     * null argument while a city is shown clears weather.
     */
    private fun notifyWeatherChanged(cityWeather: CityWeather?) {
        if (weather.value != null || cityWeather != null) {
            weather.value = cityWeather
        }
    }

    private fun notifyCityChanged() {
        changeCityLiveData.value = Any()
    }

    /**
     * Returns the position of the first entry with that id, or null for a null id or no match.
     */
    private fun findItemIndexById(cityWeatherId: Long?): Int? {
        for ((index, item) in allCityWeather.withIndex()) {
            if (cityWeatherId != null && cityWeatherId == item.cityId) {
                return index
            }
        }

        return null
    }

    /**
     * A newly added city becomes both the shown city and the saved one.
     */
    override fun onCityWeatherAdded(cityWeather: CityWeather) {
        allCityWeather.add(cityWeather)
        saveLastShownCityId(cityWeather.cityId)
        notifyWeatherChanged(cityWeather)
    }

    override fun onCityWeatherDelete(cityWeather: CityWeather) {
        // Read before removal, so the check below still knows whether the deleted city was the
        // shown one; only then is a new city chosen and the switch signalled.
        val currentSelectedCityId = weather.value?.cityId
        val index = findItemIndexById(cityWeather.cityId)
        if (index != null) {
            allCityWeather.removeAt(index)
        }
        if (currentSelectedCityId != null) {
            if (currentSelectedCityId == cityWeather.cityId) {
                resetCurrentCityWeather()
                notifyCityChanged()
            }
        }
    }

    override fun onCityWeatherUpdate(cityWeather: CityWeather) {
        // Replaces the stale entry in place; weather is republished only when the updated city is
        // the one shown.
        val index = findItemIndexById(cityWeather.cityId)
        if (index != null) {
            allCityWeather[index] = cityWeather
        }

        val currentSelectedCityId = weather.value?.cityId
        if (currentSelectedCityId != null) {
            if (currentSelectedCityId == cityWeather.cityId) {
                notifyWeatherChanged(cityWeather)
            }
        }
    }

    override fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>) {
        allCityWeather.clear()
        allCityWeather.addAll(cityWeathers)

        // Keeps the shown city by id, using the fresh object from the new list, and falls back to
        // the saved-id rules only when that city has vanished.
        val index = findItemIndexById(weather.value?.cityId)
        if (index != null) {
            notifyWeatherChanged(allCityWeather[index])
        } else {
            resetCurrentCityWeather()
        }
    }

    /**
     * Republishes whenever the shown city is a primary one, whether or not its id matches the
     * update.
     */
    override fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        val index = findItemIndexById(cityWeather.cityId)
        if (index != null) {
            allCityWeather[index] = cityWeather
        }

        val currentCityWeather = weather.value
        if (currentCityWeather != null) {
            if (currentCityWeather.geoLocation?.isPrimarily == true) {
                notifyWeatherChanged(cityWeather)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops manager callbacks from reaching this cleared model.
        weatherManager.removeCityWeatherListener(this)
    }

    private fun getLastShownCityId(): Long {
        return PreferenceManager.getInstance(context).getLong(lastShownCityId)
    }

    private fun saveLastShownCityId(id: Long) {
        PreferenceManager.getInstance(context).putLong(lastShownCityId, id)
    }
}
