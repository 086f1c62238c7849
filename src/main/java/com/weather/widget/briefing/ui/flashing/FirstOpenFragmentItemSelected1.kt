package com.weather.widget.briefing.ui.flashing

import com.weather.widget.briefing.core.weather.db.CityWeather

object FirstOpenFragmentItemSelected1 : (CityWeather) -> Unit {
    /**
     * Does nothing on purpose; it is passed where a selection callback is required and no action
     * is wanted.
     */
    override fun invoke(it: CityWeather) {
    }
}
