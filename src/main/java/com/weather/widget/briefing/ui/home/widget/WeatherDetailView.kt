/*
 * Shows one city's current-condition details as text in an inflated layout; updateUi reads each
 * value from the city's current conditions and writes it into its own text view.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather

class WeatherDetailView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    /**
     * This runs before the property initializers below, because Kotlin runs them in declaration
     * order, so the layout is already inflated when their findViewById lookups run; moved below
     * them, the lookups would find nothing.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_weather_detail, this)
    }

    private val tvRealTimeTemp = findViewById<TextView>(R.id.fragment_home_tv_real_time_temp)
    private val tvWindValue = findViewById<TextView>(R.id.fragment_home_tv_wind_value)
    private val tvHumidityValue = findViewById<TextView>(R.id.fragment_home_tv_humidity_value)
    private val tvUvValue = findViewById<TextView>(R.id.fragment_home_tv_uv_value)
    private val tvVisibilityValue = findViewById<TextView>(R.id.fragment_home_tv_visibility_value)
    private val tvPressureValue = findViewById<TextView>(R.id.fragment_home_tv_pressure_value)

    /**
     * A null city, or null weather data or conditions along the chain, sets most of the fields'
     * text to null, which clears those views.
     */
    fun updateUi(cityWeather: CityWeather?) {
        tvRealTimeTemp.text = cityWeather?.weatherData?.currentConditions?.showDewPoint()
        tvWindValue.text = cityWeather?.weatherData?.currentConditions?.showWindInfo()
        tvHumidityValue.text = cityWeather?.weatherData?.currentConditions?.showHumidity()
        tvUvValue.text = cityWeather?.weatherData?.currentConditions?.uvIndex.toString()
        tvVisibilityValue.text = cityWeather?.weatherData?.currentConditions?.showVisibility()
        tvPressureValue.text = cityWeather?.weatherData?.currentConditions?.showPressure()
    }
}
