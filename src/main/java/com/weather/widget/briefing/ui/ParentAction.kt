/*
 * Declares what a parent screen offers to its child pages: LiveData streams for the current city
 * name, city-change signals, location, current weather and hourly and daily forecasts, plus
 * commands to refresh weather, open the hourly, daily and radar pages, edit the city, and set or
 * check whether an ad may be shown. BaseFragment.getParent can find an implementer in the parent
 * fragment or the activity.
 */
package com.weather.widget.briefing.ui

import androidx.lifecycle.LiveData
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.weatherdata.Day
import com.weather.widget.briefing.core.weather.weatherdata.Hour

interface ParentAction {
    val currentCityNameLiveData: LiveData<String>
    val cityChangedLiveData: LiveData<Any>

    val locationLiveData: LiveData<GeoLocation>

    val weatherLiveData: LiveData<CityWeather>

    val hourlyLiveData: LiveData<List<Hour>>

    val dailyLiveData: LiveData<List<Day>>


    fun refreshCurrentWeather()

    fun forceRefreshCurrentWeather()

    fun openHourlyPage()

    fun openDailyPage()

    fun openRadarPage()

    fun showEditCity()

    fun setCanShowAd()

    fun canShowAd(): Boolean
}
