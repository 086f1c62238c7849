/*
 * Shows the full details of one stored city's weather warning: a headline with the level and the
 * time range, the body text and a type icon. It is opened through startActivity with the city's
 * database id in the extras. parseData then loads the city in a coroutine on the main thread, and
 * updateUi writes the result into views of the layout that is already inflated.
 */
package com.weather.widget.briefing.ui.severe

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.source.original.dateTime2WeekTime
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.ui.base.BaseFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SevereDetailActivity : BaseActivity() {

    internal val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_severe_detail)
        initViews()
        parseData()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.backView).setOnClickListener {
            finish()
        }
    }

    private fun parseData() {
        intent.extras?.let {
            // When the id is missing, nothing is loaded and the layout keeps its default contents.
            if (it.containsKey(CITY_WEATHER_ID)) {
                val id = it.getLong(CITY_WEATHER_ID)
                // MainScope runs on the main dispatcher, so updateUi can set views directly once
                // the suspend lookup returns.
                MainScope().launch {
                    val cityWeather = weatherManager.getCityWeatherById(id)
                    cityWeather?.let { weather -> updateUi(weather) }
                }
            }
        }
    }

    private fun updateUi(cityWeather: CityWeather) {
        // The headline is built in order: level, start time and end time, with both times
        // formatted by dateTime2WeekTime. Any null piece is appended by StringBuilder as the text
        // "null".
        findViewById<TextView>(R.id.warn_title_tv).text =
            StringBuilder().append(cityWeather.weatherData?.weatherWarning?.showWarnLevel()).append(" Flag Warning from ").append(
                cityWeather.weatherData?.weatherWarning?.startTime?.dateTime2WeekTime()
            ).append(" EST until ").append(
                cityWeather.weatherData?.weatherWarning?.endTime?.dateTime2WeekTime()
            ).append(" EST").toString()
        findViewById<TextView>(R.id.warn_detail_tv).text = cityWeather.weatherData?.weatherWarning?.content
        // The icon is set only when the warning maps to a resource id; otherwise the layout's
        // image stays as it is.
        cityWeather.weatherData?.weatherWarning?.getWarnIconRes()?.let {
            findViewById<ImageView>(R.id.warn_type_iv)
                .setImageResource(it)
        }
    }

    companion object {

        private const val CITY_WEATHER_ID = "city_weather_id"

        /**
         * Same launch pattern as SevereAlertsActivity: the id goes in as a Long extra under this
         * class's own key, which parseData reads back.
         */
        fun startActivity(fragment: BaseFragment, cityWeatherId: Long) {
            val intent = Intent(fragment.requireContext(), SevereDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putLong(CITY_WEATHER_ID, cityWeatherId)
            fragment.startActivity(intent.putExtras(bundle))
        }
    }
}
