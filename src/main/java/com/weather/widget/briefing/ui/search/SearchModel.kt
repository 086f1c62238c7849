/*
 * Holds the search and add results as LiveData for the activity to observe, and runs each request
 * in viewModelScope so it is cancelled when the model is cleared. A city search runs on the IO
 * dispatcher and posts its list, while an add runs on the scope's default main dispatcher and sets
 * its flag directly. Both paths also log statistics events.
 */
package com.weather.widget.briefing.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.geo.GeoLocationFactory
import com.weather.widget.briefing.core.geo.IGeoLocationManager
import com.weather.widget.briefing.statistical.StatisticalWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchModel : ViewModel() {
    val searchResultCities: MutableLiveData<List<GeoLocation>> = MutableLiveData()
    val addResult: MutableLiveData<Boolean> = MutableLiveData()
    private val weatherManager: IWeatherManager =
        WeatherManagerFactory.createWeatherManagerFactory()
    private val geoLocationManager: IGeoLocationManager =
        GeoLocationFactory.createGeoLocationManager()

    fun searchCity(key: String) {
        StatisticalWrapper.searchCity(key)
        // The synchronous lookup runs on IO, so the result is delivered with postValue rather than
        // by setting value.
        viewModelScope.launch(Dispatchers.IO) {
            val glList = geoLocationManager.searchGeoLocationSync(key)
            searchResultCities.postValue(glList)
            if (glList.isNotEmpty()) {
                StatisticalWrapper.searchCityHasResult(key)
            }
        }
    }

    fun addCityWeather(geoLocation: GeoLocation) {
        StatisticalWrapper.cityAddClick()
        StatisticalWrapper.addWeather(geoLocation.lat.toFloat(), geoLocation.lng.toFloat())
        // No dispatcher is given, so the coroutine runs on the main thread and can assign
        // addResult.value directly.
        viewModelScope.launch {
            val weather = weatherManager.addCityWeather(geoLocation)
            // Any non-null weather counts as success, even when canUse() is false; only usable
            // weather logs the has-result event.
            addResult.value = weather != null
            if (weather != null && weather.canUse()) {
                StatisticalWrapper.addWeatherHasResult(
                    geoLocation.lat.toFloat(),
                    geoLocation.lng.toFloat()
                )
            }
        }
    }

}
