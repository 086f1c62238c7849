package com.weather.widget.briefing.ui.flashing

import android.view.View
import com.weather.widget.briefing.core.weather.db.CityWeather

/**
 * Handles a tap on a city row in the first-open list.
 */
class CitySelectClickListener(
    private val adapter: FirstOpenFragment.CityAdapter,
    private val cityWeather: CityWeather
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The city is selected first, then its city id is saved as the last shown city.
        adapter.fragment.itemSelected(cityWeather)
        adapter.fragment.saveLastShownCityId(cityWeather.cityId)
    }
}
