/*
 * Fills the home-screen weather widget's RemoteViews from one CityWeather and pushes the result to
 * every WeatherWidget instance through AppWidgetManager. bindRemoteViews is the entry point. It
 * writes the city name, clock, date and daily range, up to five forecast days, and the current
 * temperature, text and icon. It then attaches four broadcast click intents and calls
 * updateAppWidget. The private helpers choose which Day and Hour to show by comparing forecast
 * timestamps with the city's local time from getLocalCurrentTimeMills. Nothing is kept between
 * calls, so each call rebuilds the widget from the data passed in.
 */
package com.weather.widget.briefing.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import android.widget.RemoteViews
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.weatherdata.Day
import com.weather.widget.briefing.core.weather.weatherdata.Hour
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import com.weather.widget.briefing.utils.getLocalCurrentMonth
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills
import java.util.Date
import java.util.Locale

/**
 * Has no instance state; all the work is in the companion, so callers use
 * WidgetRemoteView.bindRemoteViews directly.
 */
class WidgetRemoteView {

    companion object {
        /**
         * updateAppWidget replaces the widget's whole view tree with the views passed here, so
         * every field must be set on each call. A view whose data is missing keeps its layout
         * default or gets null text.
         */
        fun bindRemoteViews(views: RemoteViews, cityWeather: CityWeather) {
            // Prefers the city name and falls back to the shown address name; if both are null the
            // text view receives null.
            val cityName = (cityWeather?.geoLocation?.cityName
                ?: cityWeather?.geoLocation?.shownAddressName)

            //location
            views.setTextViewText(
                R.id.weather_widget_tv_city,
                cityName
            )

            //time
            views.setTextViewText(
                R.id.weather_widget_tv_time,
                WeatherUnitManager.createWeatherUnitManager().parseClockInWidget(
                    getLocalCurrentTimeMills(
                        cityWeather?.weatherData?.gmtOffsetMills ?: 0
                    )
                )
            )

            // The AM/PM marker is computed apart from the clock so it can be hidden.
            val timeAmPm = WeatherUnitManager.createWeatherUnitManager().parseClockAMPM(
                getLocalCurrentTimeMills(
                    cityWeather?.weatherData?.gmtOffsetMills ?: 0
                )
            )
            // Both branches set visibility explicitly, so the result does not depend on the
            // layout's default. An empty marker is set to GONE and takes no space.
            if (timeAmPm.isEmpty()) {
                views.setViewVisibility(R.id.weather_widget_tv_time_am_pm, View.GONE)
            } else {
                views.setViewVisibility(R.id.weather_widget_tv_time_am_pm, View.VISIBLE)

                views.setTextViewText(
                    R.id.weather_widget_tv_time_am_pm,
                    timeAmPm
                )
            }

            //Day
            cityWeather?.weatherData?.dayForecast?.let { dayForecast ->
                if (dayForecast.isNotEmpty()) {
                    // fall back to the first forecast day when no day matches the current time
                    val today = getRightDay(cityWeather?.weatherData) ?: dayForecast[0]

                    // The header combines the upper-cased day code with the month text for that
                    // day's own GMT offset. Its high / low pair uses spaces, unlike the compact
                    // pairs in the slots below.
                    today.let {
                        views.setTextViewText(
                            R.id.weather_widget_tv_date,
                            "${it.dayCode.toUpperCase(Locale.getDefault())} | ${
                                getLocalCurrentMonth(
                                    it.gmtOffsetMills
                                )
                            }"
                        )
                        views.setTextViewText(
                            R.id.weather_widget_tv_temp_region,
                            "${it.showHighTemp()} / ${it.showLowTemp()}"
                        )
                    }

                    // The layout has slots only for indexes 0 to 4, so the when ignores any later
                    // days. With fewer than five days, the unused slots keep their layout
                    // defaults.
                    dayForecast.forEachIndexed { index, day ->
                        when (index) {
                            // Each slot gets a label from showToday, a condition icon and a
                            // compact high/low pair.
                            0 -> {
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_0,
                                    day.showToday()
                                )
                                views.setImageViewResource(
                                    R.id.weather_widget_iv_week_weather_0,
                                    day.getWeatherIconRes()
                                )
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_temp_region_0,
                                    "${day.showHighTemp()}/${day.showLowTemp()}"
                                )
                            }

                            // Same three fields as slot 0, written to the slot-1 view IDs; slots 2
                            // to 4 follow the same pattern.
                            1 -> {
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_1,
                                    day.showToday()
                                )
                                views.setImageViewResource(
                                    R.id.weather_widget_iv_week_weather_1,
                                    day.getWeatherIconRes()
                                )
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_temp_region_1,
                                    "${day.showHighTemp()}/${day.showLowTemp()}"
                                )
                            }

                            2 -> {
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_2,
                                    day.showToday()
                                )
                                views.setImageViewResource(
                                    R.id.weather_widget_iv_week_weather_2,
                                    day.getWeatherIconRes()
                                )
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_temp_region_2,
                                    "${day.showHighTemp()}/${day.showLowTemp()}"
                                )
                            }

                            3 -> {
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_3,
                                    day.showToday()
                                )
                                views.setImageViewResource(
                                    R.id.weather_widget_iv_week_weather_3,
                                    day.getWeatherIconRes()
                                )
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_temp_region_3,
                                    "${day.showHighTemp()}/${day.showLowTemp()}"
                                )
                            }

                            4 -> {
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_4,
                                    day.showToday()
                                )
                                views.setImageViewResource(
                                    R.id.weather_widget_iv_week_weather_4,
                                    day.getWeatherIconRes()
                                )
                                views.setTextViewText(
                                    R.id.weather_widget_tv_week_temp_region_4,
                                    "${day.showHighTemp()}/${day.showLowTemp()}"
                                )
                            }
                        }
                    }
                }
            }

            //Hour
            val hourOffset = (getLocalCurrentTimeMills(
                cityWeather?.weatherData?.currentConditions?.gmtOffsetMills ?: 0
            ) - getLocalCurrentTimeMills(
                cityWeather?.weatherData?.currentConditions?.gmtOffsetMills ?: 0,
                cityWeather?.weatherData?.currentConditions?.dts ?: 0
            )) / DateUtils.HOUR_IN_MILLIS

            // hourOffset is the whole number of hours between the current local time and the local
            // time of currentConditions.dts. Integer division truncates, so 90 minutes gives 1 and
            // anything under an hour gives 0. At 0 the current conditions are used as they are.
            if (cityWeather?.weatherData != null) {
                views.setTextViewText(
                    R.id.weather_widget_tv_temp,
                    getTempByHourOffset(hourOffset, cityWeather?.weatherData)
                )
            }
            // When there is no weather data, this text is null.
            views.setTextViewText(
                R.id.weather_widget_tv_weather,
                cityWeather?.weatherData?.getWeatherTextByHourOffset(hourOffset)
            )
            // Uses the clear-day icon when there is no weather data or the lookup returns null,
            // because setImageViewResource needs a concrete resource ID.
            views.setImageViewResource(
                R.id.weather_widget_iv_weather,
                cityWeather?.weatherData?.getWeatherIconByHourOffset(hourOffset) ?: R.drawable.wic_clear_d
            )

            //AddClickListeners
            val timeClickIntent =
                Intent("com.weather.widget.briefing.widget_click_time").apply {
                    // Setting the package makes the broadcast explicit to this app. This also lets
                    // it reach manifest-declared receivers on Android versions that block implicit
                    // broadcasts.
                    `package` = "com.weather.widget.briefing"
                }
            // All four PendingIntents share request code 2. They stay distinct because their
            // Intents differ in action. FLAG_UPDATE_CURRENT reuses an existing matching
            // PendingIntent and replaces its extras.
            val timePendingIntent = PendingIntent.getBroadcast(
                AppContext.context,
                2,
                timeClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(
                R.id.weather_widget_tv_time, timePendingIntent
            )

            val dateClickIntent =
                Intent("com.weather.widget.briefing.widget_click_date").apply {
                    `package` = "com.weather.widget.briefing"
                }
            val datePendingIntent = PendingIntent.getBroadcast(
                AppContext.context,
                2,
                dateClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Tapping the date fires its own action, separate from the clock's.
            views.setOnClickPendingIntent(
                R.id.weather_widget_tv_date, datePendingIntent
            )

            val dailyClickIntent =
                Intent("com.weather.widget.briefing.widget_click_daily").apply {
                    `package` = "com.weather.widget.briefing"
                }
            val dailyPendingIntent = PendingIntent.getBroadcast(
                AppContext.context,
                2,
                dailyClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The click is set on the whole daily-forecast container, so a tap anywhere in the
            // five slots sends the same broadcast.
            views.setOnClickPendingIntent(
                R.id.weather_widget_ll_day_forecast, dailyPendingIntent
            )

            val otherClickIntent =
                Intent("com.weather.widget.briefing.widget_click_other").apply {
                    `package` = "com.weather.widget.briefing"
                }
            val otherPendingIntent = PendingIntent.getBroadcast(
                AppContext.context,
                2,
                otherClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Taps on the parent that miss the time, date and daily-forecast views, which have
            // their own handlers, send the generic action.
            views.setOnClickPendingIntent(
                R.id.weather_widget_rl_parent, otherPendingIntent
            )


            //End AddClickListeners
            val manger = AppWidgetManager.getInstance(AppContext.context)
            // Pushes the views to all instances of the WeatherWidget provider at once. There is no
            // per-widget ID, so every instance shows the same city.
            manger.updateAppWidget(
                ComponentName(
                    AppContext.context,
                    WeatherWidget::class.java
                ), views
            )
        }

        /**
         * With an offset of 0 the current conditions are still current, so their temperature is
         * shown. Otherwise it uses the forecast hour that matches the current local clock hour. It
         * falls back to the current temperature when there is no hourly forecast or no entry
         * matches. For non-zero offsets, weatherData must not be null.
         */
        private fun getTempByHourOffset(hourOffset: Long, weatherData: WeatherData?): String? {
            return if (hourOffset == 0L) {
                weatherData?.currentConditions?.showCurrentTemperature()
            } else {
                if (weatherData!!.hourForecast.isNullOrEmpty()) {
                    weatherData.currentConditions.showCurrentTemperature()
                } else {
                    getRightHour(hourOffset, weatherData)?.showTemp()
                        ?: weatherData.currentConditions.showCurrentTemperature()
                }
            }
        }

        /**
         * Matches by hour of day only. currentHour is the hour field of a Date built from the
         * city's local-time millis. Each forecast entry is reduced to hour of day by taking
         * localMills + gmtOffsetMills modulo one day and dividing by one hour. For example, 3 days
         * plus 14 h 20 min gives a remainder of 14 h 20 min, which is hour 14. The first entry in
         * list order with the same hour is returned, and null when none matches.
         */
        private fun getRightHour(hourOffset: Long, weatherData: WeatherData?): Hour? {
            if (weatherData?.hourForecast.isNullOrEmpty()) return null

            val currentHour = Date(getLocalCurrentTimeMills(
                    weatherData?.currentConditions?.gmtOffsetMills ?: 0
                )
            ).hours.toLong()


            for (hour in weatherData!!.hourForecast!!) {
                val forecastHour =
                    (hour.localMills + hour.gmtOffsetMills) % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS
                if (forecastHour == currentHour) {
                    return hour
                }
            }

            return null
        }


        /**
         * Returns the first day whose localMills lies strictly between 24 hours before and the
         * city's current local time. For example, a day stamped 10 hours before now qualifies,
         * while the next day's stamp gives a negative difference and is skipped. Differences of
         * exactly 0 or exactly 24 h are excluded. If nothing qualifies it returns null, and
         * bindRemoteViews then uses the first forecast day.
         */
        private fun getRightDay(weatherData: WeatherData?): Day? {
            if (weatherData?.dayForecast.isNullOrEmpty()) return null

            val currentMills = getLocalCurrentTimeMills(
                weatherData?.currentConditions?.gmtOffsetMills ?: 0
            )
            for (day in weatherData!!.dayForecast!!) {
                if (currentMills - day.localMills < DateUtils.DAY_IN_MILLIS && currentMills - day.localMills > 0) {
                    return day
                }
            }
            return null
        }
    }

}
