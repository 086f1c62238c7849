/*
 * Lists the active warnings for one stored city. A caller opens the screen through startActivity,
 * which puts the city's database id in the extras. onCreate inflates the layout, wires the back
 * button and the list, and then calls parseData. parseData loads the city in a coroutine, and
 * updateUi fills in the city name and gives the adapter at most one warning. setContentView must
 * run before parseData, because updateUi looks up views in the inflated layout.
 */
package com.weather.widget.briefing.ui.severe

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.ui.base.BaseFragment
import kotlinx.coroutines.launch

class SevereAlertsActivity : BaseActivity() {

    /**
     * Created along with the activity so the RecyclerView can attach to it before any data
     * arrives; updateUi refills it later.
     */
    private val mAdapter = SevereAdapter()

    internal val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_severe_alerts)
        initViews()
        parseData()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.backView).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.severe_alerts_rv_data).apply {
            layoutManager = LinearLayoutManager(this@SevereAlertsActivity)
            adapter = mAdapter
        }
    }

    private fun parseData() {
        intent.extras?.let {
            // Without this key nothing is loaded, and the list stays empty.
            if (it.containsKey(CITY_WEATHER_ID)) {
                val id = it.getLong(CITY_WEATHER_ID)
                // lifecycleScope runs on the main dispatcher, so updateUi may touch views directly,
                // and ends with the activity. A null lookup result leaves the screen unchanged.
                lifecycleScope.launch {
                    val cityWeather = weatherManager.getCityWeatherById(id)
                    cityWeather?.let { weather -> updateUi(weather) }
                }
            }
        }
    }

    private fun updateUi(cityWeather: CityWeather) {
        findViewById<TextView>(R.id.severe_alerts_tv_city).text = cityWeather.geoLocation?.cityName
        // A warning is shown only when isExit() returns true. listOfNotNull turns a missing or
        // filtered-out warning into an empty list, and a kept warning into a one-item list.
        mAdapter.updateAll(listOfNotNull(cityWeather.weatherData?.weatherWarning?.takeIf { it.isExit() }))
    }

    companion object {

        private const val CITY_WEATHER_ID = "city_weather_id"

        /**
         * The id is stored as a Long extra under CITY_WEATHER_ID, which parseData reads back with
         * getLong.
         */
        fun startActivity(fragment: BaseFragment, cityWeatherId: Long) {
            val intent = Intent(fragment.requireContext(), SevereAlertsActivity::class.java)
            val bundle = Bundle()
            bundle.putLong(CITY_WEATHER_ID, cityWeatherId)
            fragment.startActivity(intent.putExtras(bundle))
        }
    }
}
