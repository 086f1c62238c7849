/*
 * Keeps the weather_widget RemoteViews filled with primary-city weather while the service runs. A
 * timer task fires every second: on the first tick and then every 1800 ticks it fetches fresh
 * weather, otherwise it rebinds the cached copy. Each start command and each primary-city update
 * trigger another fetch through initWidget. A time-tick receiver is registered for clock
 * broadcasts and also added as a weather listener. onDestroy stops the timer and undoes both of
 * those registrations.
 */
package com.weather.widget.briefing.ui.widget

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.widget.RemoteViews

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WeatherTimeService : Service(), IWeatherManager.CityWeatherListener {
    private val timer = Timer()
    private var receiver: WidgetTimeTickerReceiver? = null
    /**
     * Last primary-city weather, shared by the timer ticks and onPrimaryCityWeatherUpdate.
     */
    private var mCityWeather: CityWeather? = null
    private var timeCount: Int = 0 // 计数器，每秒加一，满1800次（半小时）重新获取天气

    override fun onCreate() {
        super.onCreate()
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    val mWeatherManager: IWeatherManager =
                        WeatherManagerFactory.createWeatherManagerFactory()
                    // Registers this service for weather callbacks, so onPrimaryCityWeatherUpdate
                    // can refresh the widget.
                    mWeatherManager.addCityWeatherListener(this@WeatherTimeService)
                    MainScope().launch {
                        val views = RemoteViews(this@WeatherTimeService.packageName, R.layout.weather_widget)
                         // timeCount starts at 0, so the first tick fetches; resetting it to 1 and
                         // adding one per cached tick brings it to 1800 after 1799 more ticks, so
                         // the next tick fetches again.
                         if (timeCount % 1800 == 0) {
                             mCityWeather = mWeatherManager.getPrimaryCityWeather()
                            WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)
                            timeCount = 1
                        } else {
                             // A cached weather without a city name counts as incomplete and is
                             // fetched again; the counter still advances.
                             if (mCityWeather != null && mCityWeather?.geoLocation?.cityName!=null) {
                                 WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)
                             } else {
                                 mCityWeather = mWeatherManager.getPrimaryCityWeather()
                                 WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)
                             }
                            timeCount++
                        }
                    }
                }
            },
            0,
            1000
        )

        val filter = IntentFilter()
        // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered at runtime
        // like this one; ACTION_TIME_CHANGED follows a change to the clock.
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)

        receiver = WidgetTimeTickerReceiver()
        registerReceiver(receiver, filter)
        // The same receiver also gets weather callbacks; onDestroy removes it from both the
        // broadcast and the weather listeners.
        WeatherManagerFactory.createWeatherManagerFactory().addCityWeatherListener(receiver!!)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, including repeated starts, so each start triggers a fetch
        // and rebind.
        initWidget()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun initWidget() {
        val weatherManager: IWeatherManager = WeatherManagerFactory.createWeatherManagerFactory()
        // Each call launches in a new main-thread scope, so the fetch and the binding run there.
        MainScope().launch {
            val views = RemoteViews(AppContext.context.packageName, R.layout.weather_widget)
            val weather = weatherManager.getPrimaryCityWeather()

            WidgetRemoteView.bindRemoteViews(views, weather)
        }
    }

    //接收到天气更新
    override fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        // The cached value feeds later timer ticks, while initWidget still fetches the weather
        // again.
        mCityWeather = cityWeather
        initWidget()
    }

    override fun onCityWeatherUpdate(cityWeather: CityWeather) {
    }



    override fun onCityWeatherAdded(cityWeather: CityWeather) {

    }

    override fun onCityWeatherDelete(cityWeather: CityWeather) {
    }

    override fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>) {
    }

    /**
     * Bound clients get a plain Binder with no methods of its own.
     */
    override fun onBind(intent: Intent): IBinder {
        return TimeBinder()
    }

    class TimeBinder : Binder()

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        MainScope().cancel()
        /**
         * The receiver is null only if onCreate never created it; otherwise it is unregistered and
         * removed as a weather listener.
         */
        receiver?.let {
            unregisterReceiver(it)
            WeatherManagerFactory.createWeatherManagerFactory().removeCityWeatherListener(it)
        }
    }
}
