/*
 * Builds and posts the app's weather notifications from a CityWeather. There are two kinds: a
 * persistent foreground notification drawn into a custom RemoteViews layout, and one-off alerts
 * for weather warnings and for morning and evening forecast reports. doNotification is the entry
 * point for alerts. It reads the user switches stored in PreferenceManager, lets an active warning
 * take priority over reports, and shows a warning only if it differs from the one saved last.
 * Report timing uses persisted flags and a stored end-of-day timestamp, so each report fires at
 * most once per day inside its hour window.
 */
package com.weather.widget.briefing.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.weatherdata.Day
import com.weather.widget.briefing.core.weather.weatherdata.WeatherWarning
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.MainActivity
import com.weather.widget.briefing.ui.flashing.FlashingActivity
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager

import java.util.Calendar

/**
 * Stateless apart from mCalendar; all lasting state lives in PreferenceManager under fixed keys.
 */
object WeatherNotificationManager {

    /**
     * Request code for the PendingIntent that opens FlashingActivity when the foreground
     * notification is tapped.
     */
    private const val REQUEST_CODE = 1001

    /**
     * Channel ids double as the user-visible channel names, because both constructor arguments
     * receive the same string.
     */
    private const val WEATHER_CHANNEL_ID = "weather_channel"
    private const val WEATHER_CHANNEL_ID_REPORT = "weather_channel_report"

    /**
     * Each kind of notification has its own id, so posting again with the same id replaces only
     * the earlier notification of that kind.
     */
    private const val WEATHER_NOTIFICATION_ID_LIVE = 1001
    const val WEATHER_NOTIFICATION_ID_MORNING = 1002
    const val WEATHER_NOTIFICATION_ID_NIGHT = 1003
    const val WEATHER_NOTIFICATION_ID_WARN = 1004
    const val WEATHER_NOTIFICATION_ID_WARN_SUDDEN = 1005
    const val WEATHER_NOTIFICATION_ID_WARN_SUDDEN_TEMP = 1006
    const val WEATHER_NOTIFICATION_ID_WARN_OTHER_BAD_WEATHER = 1007


    /**
     * Must be called from a running Service; it promotes that service to the foreground with the
     * live weather notification.
     */
    fun liveNotification(service: Service, mCityWeather: CityWeather?) {
        service.startForeground(WEATHER_NOTIFICATION_ID_LIVE, weatherNotification(service,mCityWeather))
    }

    /**
     * Renders the city data into a fresh RemoteViews and builds a notification on the
     * default-importance, silent weather channel.
     */
    private fun weatherNotification(service: Service, mCityWeather: CityWeather?): Notification {

        val remoteView = RemoteViews(service.packageName, R.layout.notification_weather);

        renderRemoteViews(remoteView,mCityWeather)

        val builder = normalNotificationBuilder(service, remoteView, WEATHER_CHANNEL_ID)

        return builder.build()

    }

    /**
     * Shared by the foreground notification and buildReportNotification. The channelId chooses the
     * channel importance on API 26 and later.
     */
    private fun normalNotificationBuilder(
        service: Context,
        remoteViews: RemoteViews,
        channelId: String
    ): NotificationCompat.Builder {

        // FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent for REQUEST_CODE and
        // refresh its extras instead of creating another.
        val contentIntent = PendingIntent.getActivity(
            service, REQUEST_CODE,
            FlashingActivity.newIntent(service),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The same RemoteViews is passed both as the legacy content view and as the custom content
        // view.
        val builder = NotificationCompat.Builder(service, channelId)
            .setSmallIcon(smallIconResId())
            .setGroupSummary(false)
            .setGroup("weather")
            .setContent(remoteViews)
            .setCustomContentView(remoteViews)
            .setContentIntent(contentIntent)
        // Notification channels exist only from API 26 onward. On older versions the builder is
        // returned without any channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // The report channel maps to IMPORTANCE_LOW here. Every other id, including
            // WEATHER_CHANNEL_ID, maps to IMPORTANCE_DEFAULT.
            val importance = when(channelId){

                WEATHER_CHANNEL_ID_REPORT ->  NotificationManager.IMPORTANCE_LOW
                WEATHER_CHANNEL_ID -> NotificationManager.IMPORTANCE_DEFAULT
                else -> NotificationManager.IMPORTANCE_DEFAULT
            }
            // createNotification registers this same report channel id with IMPORTANCE_HIGH.
            val channel = NotificationChannel(
                channelId, channelId,
                importance
            )

            // Turns the channel fully quiet and hidden: no lights, badge, vibration or sound, and
            // nothing shown on the lock screen.
            channel.enableLights(false)
            channel.setShowBadge(false)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            val notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId(channelId)
        }

        return builder
    }

    /**
     * Fills the notification layout. With no current conditions it shows only the unknown-state
     * container; otherwise it fills city, weather text, update time, icon, temperature and today's
     * range.
     */
    private fun renderRemoteViews(
        remoteViews: RemoteViews,
        mCityWeather: CityWeather?
    ): Unit {
        // This null check alone decides which of the two containers is visible.
        val currentConditions = mCityWeather?.weatherData?.currentConditions
        if (currentConditions !== null) {

            // A missing offset falls back to 0. The text, icon and temperature below are all read
            // at this same offset, so they describe the same hour.
            val hourOffset: Long = mCityWeather?.weatherData?.getHourOffset() ?: 0

            // Both visibilities are set on every render, because RemoteViews may be applied over a
            // layout still holding the opposite state.
            remoteViews.setViewVisibility(R.id.ll_unknown, View.GONE)
            remoteViews.setViewVisibility(R.id.ll_have_data, View.VISIBLE)

            //city name
            remoteViews.setTextViewText(
                R.id.notification_tv_city,
                mCityWeather?.geoLocation?.shownAddressName
            )

            //weather condition
            remoteViews.setTextViewText(
                R.id.notification_tv_weather,
                mCityWeather?.weatherData?.getWeatherTextByHourOffset(hourOffset)
            )

            remoteViews.setTextViewText(
                R.id.notification_tv_time,
                mCityWeather?.weatherData?.showUpdateTime()
            )

            if (mCityWeather?.weatherData?.currentConditions != null) {
                remoteViews.setImageViewResource(
                    R.id.notification_iv_weather,
                    mCityWeather?.weatherData!!.getWeatherIconByHourOffset(hourOffset)
                )
                remoteViews.setTextViewText(
                    R.id.notification_tv_cur_temp,
                    mCityWeather.weatherData!!.getTempByHourOffset(hourOffset)
                )
            }
            // The high/low text is set only when at least one forecast day exists; otherwise that
            // view keeps whatever the layout holds.
            val dayForecastList: List<Day>? = mCityWeather?.weatherData?.dayForecast
            if (dayForecastList?.isNotEmpty() == true) {

                // Index 0 is treated as today. The text is formatted as "high/low", for example
                // "28/19".
                val day: Day = mCityWeather?.weatherData!!.dayForecast[0]

                remoteViews.setTextViewText(
                    R.id.notification_tv_temp_region,
                    day.showHighTemp() + "/" + day.showLowTemp()
                )
            }
        } else {
            // No current conditions: show the placeholder container and hide the data container.
            remoteViews.setViewVisibility(R.id.ll_unknown, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.ll_have_data, View.GONE)
        }
    }


    private fun buildReportNotification(
        service: Context,
        mCityWeather: CityWeather?
    ): Notification? {
        val remoteViews = RemoteViews(service.packageName, R.layout.notification_weather)
        renderRemoteViews(remoteViews,mCityWeather)
        val builder = normalNotificationBuilder(
            service,
            remoteViews,
            WEATHER_CHANNEL_ID_REPORT
        )
        return builder.build()
    }

    //设置-是否开启通知？
    fun ifOpenReport(context: Context): Boolean {
        //默认开启
        return (PreferenceManager.getInstance(context).getBoolean("if_open_report", true)
                ?: true)
    }

    /**
     * Writes the same key that ifOpenReport reads, where an absent key counts as enabled.
     */
    fun setupIfOpenReport(context: Context, ifOpen: Boolean) {
        PreferenceManager.getInstance(context).putBoolean("if_open_report", ifOpen)
    }

    fun ifOpenWarn(context: Context): Boolean {
        // 默认开启
        return (PreferenceManager.getInstance(context).getBoolean("if_open_warn", true)
                ?: true)
    }

    fun setupIfOpenWarn(context: Context, ifOpen: Boolean) {
        PreferenceManager.getInstance(context).putBoolean("if_open_warn", ifOpen)
    }

    /**
     * Shared calendar that each report check resets to the current time before reading the hour.
     */
    private val mCalendar = Calendar.getInstance()

    /**
     * 当前是否为早间报
     */
    private fun isShowMorningReport(context: Context): Boolean {
        // Resetting here keeps a stale time from an earlier call out of the hour check.
        mCalendar.timeInMillis = System.currentTimeMillis()
        val hour = mCalendar.get(Calendar.HOUR_OF_DAY)
        // The range is inclusive, so this covers 7:00 through 9:59 local time, for example 9:45
        // passes and 10:00 fails.
        return hour in 7..9 && !isMorningAlerted(context)
    }

    /**
     * 当前是否为晚间报
     */
    private fun isShowNightReport(context: Context): Boolean {
        mCalendar.timeInMillis = System.currentTimeMillis()
        val hour = mCalendar.get(Calendar.HOUR_OF_DAY)
        // Covers 18:00 through 20:59 local time, and only while the night flag has not been set
        // today.
        return hour in 18..20 && !isNightReportAlerted(context)
    }

    /**
     * 是否已经报告过早间天气
     */
    private fun isMorningAlerted(context: Context): Boolean {
        // On a new day the flag is cleared and reported as not alerted, without reading the stored
        // value.
        if (isNewDay(context)) {
            saveIsMorningAlerted(context, false)
            return false
        }
        // An absent key counts as not yet alerted.
        return PreferenceManager.getInstance(context).getBoolean("isMorningAlerted", false)
            ?: false
    }

    private fun saveIsMorningAlerted(context: Context, isAlerted: Boolean) {
        PreferenceManager.getInstance(context).putBoolean("isMorningAlerted", isAlerted)
    }

    private fun saveIsNightReportAlerted(context: Context, isAlerted: Boolean) {
        PreferenceManager.getInstance(context).putBoolean("isNightReportAlerted", isAlerted)
    }

    /**
     * 是否已经报告过晚间天气
     */
    private fun isNightReportAlerted(context: Context): Boolean {
        if (isNewDay(context)) {
            saveIsNightReportAlerted(context, false)
            return false
        }
        return PreferenceManager.getInstance(context).getBoolean("isNightReportAlerted", false)
            ?: false
    }

    /**
     * 和上次比较的时间已经是新的一天了
     */
    private fun isNewDay(context: Context): Boolean {
        // Compares now against the stored end of the last known day. The stored default of 0 makes
        // the first call ever count as a new day.
        val current = System.currentTimeMillis()
        var isNewDay = false
        // Only one caller sees true per day: it saves the new end-of-day, so later calls the same
        // day compare against it and get false.
        if (current > getTodayMaxMills(context)) {
            // 新的一天了
            val calendar = Calendar.getInstance()
            // This is Calendar.set(year, month, day, hour, minute, second), giving today at
            // 23:59:59. For example, a call at 08:10 on some day stores that day's 23:59:59 plus
            // the current milliseconds field.
            calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 23, 59] =
                59
            // Both flags are cleared here, so a new day detected while checking the morning report
            // also frees the night report.
            saveTodayMaxMills(context, calendar.timeInMillis)
            // a new day clears both report flags, whichever check noticed it first
            saveIsMorningAlerted(context, false)
            saveIsNightReportAlerted(context, false)
            isNewDay = true
        }
        return isNewDay
    }

    private fun saveTodayMaxMills(context: Context, todayMaxMills: Long) {
        PreferenceManager.getInstance(context).putLong("todayMaxMills", todayMaxMills)
    }

    /**
     * 今天时间最大值
     */
    private fun getTodayMaxMills(context: Context): Long {
        // Default 0 means that no day has been recorded yet.
        return PreferenceManager.getInstance(context).getLong("todayMaxMills", 0L)
    }

    /**
     * Alerts are chosen in order: warning, then morning report, then night report. At most one
     * alert is posted per call.
     */
    fun doNotification(context: Context, cityWeather: CityWeather) {
        // 预警
        if (ifOpenWarn(context) == true && isWarnCityWeather(cityWeather)) {
            // Reaching this point requires warnings to be enabled and isWarnCityWeather to be
            // true.
            val weatherWarning = cityWeather.weatherData?.weatherWarning
            weatherWarning?.let {
                // 预警是否有横变化，如果没有就不显示
                if (!it.sameWith(lastWarn())) {

                    // Title is type, grade, start and end time joined directly, with no separators
                    // between them.
                    val content = cityWeather.weatherData?.weatherWarning?.content ?: ""
                    val title = cityWeather.weatherData?.weatherWarning?.type.toString() + cityWeather.weatherData?.weatherWarning?.grade+cityWeather.weatherData?.weatherWarning?.startTime+cityWeather.weatherData?.weatherWarning?.endTime

                    // Records the alert under a key that distinguishes the primary location from
                    // other cities.
                    StatisticalWrapper.notificationNotify(if(cityWeather.geoLocation?.isPrimarily == true) "weather_warn" else "weather_warn_other")
                    // The primary location uses its own notification id, and every other city
                    // shares a single id, so a newer warning from another city replaces the older
                    // one.
                    createNotification(context, title, content,if(cityWeather.geoLocation?.isPrimarily == true) WEATHER_NOTIFICATION_ID_WARN else WEATHER_NOTIFICATION_ID_WARN_OTHER_BAD_WEATHER)
                    // Saved only after posting, so the same warning is not shown again on the next
                    // update.
                    saveWarn(it)
                }
                // Returns even when the warning was already shown, so no report is posted while an
                // active warning exists.
                return
            }
        }


        // 天气报告
        if ((ifOpenReport(context) == true)) {

            // 早报
            if (isShowMorningReport(context) && cityWeather.geoLocation?.isLocateData == true) {
                // The report time check runs before the isLocateData check, so its new-day reset
                // still happens for cities that fail the location test.
                StatisticalWrapper.notificationNotify("morning_report")
                showMorningReport(context, cityWeather)
                return
            }

            // 晚报
            if (isShowNightReport(context) && cityWeather.geoLocation?.isLocateData == true) {
                // No return is needed here, because the night report is the last step.
                StatisticalWrapper.notificationNotify("night_report")
                showNightReport(context, cityWeather)
            }

        }

    }


    /**
     * A warning counts only if it exists, isExit() returns true and it is not expired.
     */
    private fun isWarnCityWeather(cityWeather: CityWeather): Boolean {
        val warning: WeatherWarning? = cityWeather.weatherData?.weatherWarning
        if (warning != null && warning.isExit() && !warning.isExpired) {
            Logs.d("UpdateReceiver", "存在预警信息:" + warning.content)
            return true
        }
        return false
    }


    /**
     * 显示早间提醒
     *
     * @param context
     * @param cityWeather 当前增加温度的这个城市
     */
    private fun showMorningReport(context: Context, cityWeather: CityWeather) {
        // The flag is set before building the alert. If the forecast is missing, the exception is
        // caught and today's morning report is still marked as done.
        saveIsMorningAlerted(context, true)
        try {
            // Index 0 is today's forecast. Temperatures pass through WeatherUnitManager so they
            // follow the chosen unit.
            val day: Day = cityWeather.weatherData!!.dayForecast[0]
            val title = context.getString(R.string.report_title_today, day.observationTime)
            val desc = context.getString(R.string.report_desc, WeatherUnitManager.createWeatherUnitManager().parseTemp(day.highTemperature), WeatherUnitManager.createWeatherUnitManager().parseTemp(day.lowTemperature))
            createNotification(context, title, desc,  WEATHER_NOTIFICATION_ID_MORNING)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNightReport(context: Context, cityWeather: CityWeather) {
        saveIsNightReportAlerted(context, true)
        try {
            // Index 1 is tomorrow, so this needs at least two forecast days, or the caught
            // exception skips the alert.
            val day: Day = cityWeather.weatherData!!.dayForecast[1]
            val title = context.getString(R.string.report_title_tomorrow, day.observationTime)
            val desc = context.getString(R.string.report_desc, WeatherUnitManager.createWeatherUnitManager().parseTemp(day.highTemperature), WeatherUnitManager.createWeatherUnitManager().parseTemp(day.lowTemperature))
            createNotification(context, title, desc,  WEATHER_NOTIFICATION_ID_NIGHT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 创建通知
     * @param context
     * @param title 主标题
     * @param content 描述
     * @param id 通知 id
     */
    fun createNotification(
        context: Context,
        title: String,
        content: String,
        id:Int,
    ) {
        // The default notification sound is applied both to the builder and, on API 26 and later,
        // to the channel.
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The id is also the PendingIntent request code, so each notification kind keeps its own
        // intent, and MainActivity receives the id when tapped.
        val builder = NotificationCompat.Builder(context, WEATHER_CHANNEL_ID_REPORT)
            .setSmallIcon(smallIconResId())
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setFullScreenIntent(
                PendingIntent.getActivity(
                    context, id,
                    MainActivity.clickNotification(context, id),
                    PendingIntent.FLAG_UPDATE_CURRENT
                ), true
            )

            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    id,
                    MainActivity.clickNotification(context,id),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

        // The report channel is registered on every call with high importance, sound and a hidden
        // lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // normalNotificationBuilder registers this same channel id with IMPORTANCE_LOW.
            val channel = NotificationChannel(
                WEATHER_CHANNEL_ID_REPORT, WEATHER_CHANNEL_ID_REPORT,
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableLights(false)
            channel.setShowBadge(false)
            channel.setSound(
                defaultSoundUri,
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId(WEATHER_CHANNEL_ID_REPORT)
        }
        // Posting with an id that is already showing replaces that notification.
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.notify(
            id,
            builder.build()
        )
    }

    /**
     * A single slot under "warn_has_been_showed" holds the last warning shown, shared by all
     * cities, and read through AppContext rather than a passed context.
     */
    private fun lastWarn(): WeatherWarning? {
        return PreferenceManager.getInstance(AppContext.context).get("warn_has_been_showed", WeatherWarning::class.java)
    }

    /**
     * Overwrites the single slot that doNotification compares against with sameWith.
     */
    private fun saveWarn(weatherWarning: WeatherWarning) {
        PreferenceManager.getInstance(AppContext.context).put(
            "warn_has_been_showed", weatherWarning
        )
    }

    /**
     * Both builders use this icon for the small icon.
     */
    private fun smallIconResId(): Int {
        return R.drawable.ic_fore_service_status
    }

}
