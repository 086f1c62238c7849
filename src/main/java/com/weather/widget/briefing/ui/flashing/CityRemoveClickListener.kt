/*
 * Removes a city on click: the fragment's cities list shrinks at once, then a main-thread
 * coroutine deletes the stored record through a weather manager and only afterwards redraws the
 * adapter.
 */
package com.weather.widget.briefing.ui.flashing

import android.view.View
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CityRemoveClickListener(
    private val adapter: FirstOpenFragment.CityAdapter,
    private val holder: FirstOpenFragment.CityViewHolder,
    private val cityWeather: CityWeather
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.fragment.cities.remove(cityWeather)

        // This runs on the main dispatcher, so notifyDataSetChanged touches views from the UI
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()
            weatherManager.deleteCityWeather(cityWeather)
            adapter.notifyDataSetChanged()
        }
    }
}
