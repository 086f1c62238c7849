/*
 * Inflates the air quality section layout into this ConstraintLayout and shows one city's AQI in
 * it. The child views are looked up once in init, and updateUi then writes the index number, level
 * title and description into the text views and passes the same index to the AqiRodView, which
 * moves its knob to match.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather

class AqiInfoView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val tvAirQuality: TextView
    private val tvAirLevel: TextView
    private val tvAirDes: TextView
    private val airRod: AqiRodView

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_air_quality, this)
        tvAirQuality = findViewById(R.id.fragment_home_tv_air_quality)
        tvAirLevel = findViewById(R.id.fragment_home_tv_air_level)
        tvAirDes = findViewById(R.id.fragment_home_tv_air_desc)
        airRod = findViewById(R.id.fragment_home_v_air_rod)
    }

    fun updateUi(cityWeather: CityWeather?) {
        // When the chain is null the text is empty, while the rod below falls back to 0.
        tvAirQuality.text = cityWeather?.weatherData?.currentConditions?.aqi?.aqi?.toString()
        airRod.setAqi(cityWeather?.weatherData?.currentConditions?.aqi?.aqi ?: 0)
        // The title and description both come from the Aqi object using this view's context, so
        // their text follows the app's resources.
        tvAirLevel.text = cityWeather?.weatherData?.currentConditions?.aqi?.getAqiTitle(context)
        tvAirDes.text = cityWeather?.weatherData?.currentConditions?.aqi?.getAqiDes(context)
    }

}
