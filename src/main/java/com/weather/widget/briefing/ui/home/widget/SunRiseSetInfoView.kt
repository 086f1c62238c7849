/*
 * Inflates a layout holding two time labels and a SunRiseView, then on each updateUi call fills
 * the labels from the city's current conditions and hands the raw sunrise, sunset and offset
 * values to the arc view. Absent data becomes null label text and zero numbers, which the arc view
 * swaps for defaults. updateScrollY and resetAnim have empty bodies.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather

class SunRiseSetInfoView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val tvSunRiseTime: TextView
    private val tvSunSetTime: TextView
    private val sun: SunRiseView

    init {

        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_sun, this)
        tvSunRiseTime = findViewById(R.id.fragment_home_tv_sun_rise_time)
        tvSunSetTime = findViewById(R.id.fragment_home_tv_sun_set_time)
        sun = findViewById(R.id.fragment_home_v_sun)
    }

    fun updateUi(cityWeather: CityWeather?, scrollY: Int) {
        tvSunRiseTime.text = cityWeather?.weatherData?.currentConditions?.showSunRise()
        tvSunSetTime.text = cityWeather?.weatherData?.currentConditions?.showSunSet()
        // A zero reaching setupSunRiseAndSunSet is read as missing and replaced there by a default
        // hour.
        sun.setupSunRiseAndSunSet(
            cityWeather?.weatherData?.currentConditions?.sunRise ?: 0L,
            cityWeather?.weatherData?.currentConditions?.sunSet ?: 0L,
            cityWeather?.weatherData?.currentConditions?.gmtOffsetMills ?: 0L
        )
    }

    fun updateScrollY(scrollY: Int) {

    }

    fun resetAnim() {
    }
}
