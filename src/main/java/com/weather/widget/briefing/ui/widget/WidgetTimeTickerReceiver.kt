/*
 * Redraws the weather widget on each broadcast it receives. It reuses a cached primary-city
 * CityWeather and reloads it from the weather manager every 30th call. onReceive launches a
 * main-scope coroutine that builds a new RemoteViews and passes it, with the cached data, to
 * WidgetRemoteView.bindRemoteViews. As a CityWeatherListener it also redraws at once on a pushed
 * primary-city update; the other callbacks do nothing.
 */
package com.weather.widget.briefing.ui.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.utils.Logs
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class WidgetTimeTickerReceiver : BroadcastReceiver(),
    IWeatherManager.CityWeatherListener {

    /**
     * The cache and counter last only as long as this receiver instance.
     */
    private var mCityWeather: CityWeather? = null
    /**
     * Starts at 0, so the first call always reloads.
     */
    private var timeCount: Int = 0
    override fun onReceive(context: Context, intent: Intent) {
        Logs.d(
            "WidgetTimeTickerReceiver",
            "Binder updateTime timeCount = $timeCount"
        )

        val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()
        MainScope().launch {
            val views = RemoteViews(AppContext.context.packageName, R.layout.weather_widget)

            // every 30th tick reloads the primary city weather and restarts the count
            if (timeCount % 30 == 0) {
                mCityWeather = weatherManager.getPrimaryCityWeather()
                WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)

                // Reset to 1, not 0. Calls at counts 1 to 29 reuse the cache, and the call at
                // count 30 reloads again.
                timeCount = 1
            } else if (mCityWeather == null) {
                // Also reloads whenever the cache is empty between scheduled reloads.
                mCityWeather = weatherManager.getPrimaryCityWeather()
                WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)

                timeCount++
            } else {
                WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)
                timeCount++
            }

        }
    }

    /**
     * Builds a fresh RemoteViews on the calling thread for pushed updates, outside the tick
     * counter.
     */
    private fun updateView() {
        val views = RemoteViews(AppContext.context.packageName, R.layout.weather_widget)
        WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)
    }

    override fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>) {

    }

    /**
     * Replacing the cache here means later ticks draw this data until the next scheduled reload.
     */
    override fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        mCityWeather = cityWeather
        updateView()
    }

    override fun onCityWeatherUpdate(cityWeather: CityWeather) {

    }

    override fun onCityWeatherDelete(cityWeather: CityWeather) {

    }

    override fun onCityWeatherAdded(cityWeather: CityWeather) {

    }
}
