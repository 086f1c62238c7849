/*
 * Runs the home-screen weather widget. The system's widget broadcasts and four click actions all
 * arrive through onReceive, which passes the system ones to onUpdate, onEnabled and onDisabled and
 * turns each click into an activity launch. onEnabled starts the manager's auto work, a ten-minute
 * repeating update alarm and startWork, while onUpdate runs startWork alone. startWork runs a
 * one-second timer that binds the primary city's weather, cached or freshly read, into
 * RemoteViews, and registers a tick receiver that also listens to the weather manager. The timer
 * and receiver live in the companion, so later updates replace them and onDisabled, after
 * cancelling the alarm, releases them.
 */
package com.weather.widget.briefing.ui.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.RemoteViews
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.utils.Logs
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 桌面卡片，通过widgetview把数据展示在桌面
 */
class WeatherWidget : AppWidgetProvider(), IWeatherManager.CityWeatherListener {
    /**
     * Null until onReceive sets it; the click handlers reach startActivity through it with safe
     * calls, so those launches are skipped while it is null.
     */
    var context: Context? = null
    /**
     * Ticks counted by this instance's timer; starting at 0 makes the very first tick read the
     * weather instead of using a cache.
     */
    var timeCount = 0
    /**
     * Last weather bound by the timer or pushed through onPrimaryCityWeatherUpdate; the timer
     * rebinds it between reads while its city name is set.
     */
    private var mCityWeather: CityWeather? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive dispatches the system widget broadcasts to onUpdate, onEnabled and
        // onDisabled. The click actions below are this class's own broadcasts and are handled only
        // here.
        // Kept so the click handlers and startWork can start activities and register the receiver.
        this.context = context
        super.onReceive(context, intent)
        Logs.d("WeatherWidget", "onReceive intent : " + intent?.action)
        // Only the four click actions are handled here; any other action, or a null intent, gets
        // nothing beyond the super call.
        if (intent != null) {
            when (intent.action) {
                WIDGET_CLICK_DATE -> {
                    StatisticalWrapper.widgetClickDate()
                    calendarIntent()
                }
                WIDGET_CLICK_TIME -> {
                    StatisticalWrapper.widgetClickTime()
                    clockIntent()
                }
                WIDGET_CLICK_DAILY -> {
                    StatisticalWrapper.widgetClickDaily()
                    dailyIntent()
                }
                WIDGET_CLICK_OTHER -> {
                    StatisticalWrapper.widgetClickHome()
                    homeIntent()
                }
                else -> {}
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Logs.d("WeatherWidget", "onUpdate")
        startWork()
    }

    override fun onEnabled(context: Context) {
        Logs.d("WeatherWidget", "onEnabled")
        val weatherManagerFactory: IWeatherManager = WeatherManagerFactory.createWeatherManagerFactory()
        weatherManagerFactory.startAutoWork()
        // 立即更新天气数据
        CoroutineScope(Dispatchers.Main).launch {
            // Runs in a new main-dispatcher scope that nothing here cancels, so onEnabled goes on
            // and returns without waiting for this refresh.
            WeatherManagerFactory.createWeatherManagerFactory().refreshAllCityWeather()
        }
        StatisticalWrapper.widgetAddSuccess()
        // The first alarm is due one second from now on the elapsed-realtime clock, which keeps
        // counting through sleep and ignores wall-clock changes.
        val firstTime = SystemClock.elapsedRealtime() + DateUtils.SECOND_IN_MILLIS
        // Addressed to this provider with the widget ids: an implicit update reaches no manifest
        // receiver, and AppWidgetProvider calls onUpdate only when ids come with it.
        val intent = Intent(context, WeatherWidget::class.java)
        intent.putExtra("FirstTime", firstTime)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_IDS,
            AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, WeatherWidget::class.java))
        )
        // Request code 2006, this action and this component must match the PendingIntent built in
        // onDisabled, or the alarm could not be cancelled there.
        val pIntent =
            PendingIntent.getBroadcast(context.applicationContext, 2006, intent, 0)
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device, so an alarm due during sleep is delivered on
        // the next wake. It repeats every 600000 ms, and when the id array is not empty each
        // delivery goes through onUpdate and restarts startWork.
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME, firstTime,
            DateUtils.MINUTE_IN_MILLIS * 10, pIntent
        )
        startWork()
    }

    private fun startWork() {
        // TimerTask.run executes on the Timer's own thread. MainScope().launch moves the
        // RemoteViews work onto the main dispatcher. The period of 1 second drives the timeCount
        // arithmetic below. An earlier update's timer, kept by another instance, stops here.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The manager is fetched on the timer thread each second; reading the weather and
                // binding it happen in the coroutine below.
                val weatherManagerFactory: IWeatherManager = WeatherManagerFactory.createWeatherManagerFactory()
                weatherManagerFactory.addCityWeatherListener(this@WeatherWidget)
                MainScope().launch {
                    val views = RemoteViews(
                        context?.packageName,
                        R.layout.weather_widget
                    )
                    // 每30分钟重新获取天气，其余时间使用已缓存的天气
                    if (timeCount % (DateUtils.MINUTE_IN_MILLIS * 30 / DateUtils.SECOND_IN_MILLIS).toInt() == 0) {
                        val weather = weatherManagerFactory.getPrimaryCityWeather()
                        mCityWeather = weather
                        WidgetRemoteView.bindRemoteViews(views, weather)
                        timeCount = 1
                    } else if (mCityWeather != null && mCityWeather?.geoLocation?.cityName != null) {
                        WidgetRemoteView.bindRemoteViews(views, mCityWeather!!)
                        timeCount++
                    } else {
                        // Without a cached city name the weather is read again on every tick until
                        // one arrives, while the count keeps advancing toward the next scheduled
                        // read.
                        val weather = weatherManagerFactory.getPrimaryCityWeather()
                        mCityWeather = weather
                        WidgetRemoteView.bindRemoteViews(views, weather)
                        timeCount++
                    }
                }
            }
        }, 0, DateUtils.SECOND_IN_MILLIS)
        // TIME_TICK arrives once a minute and only to receivers registered in code, so this
        // receiver is registered here rather than declared in a manifest.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        // A later update replaces the receiver an earlier one registered, so one stays registered.
        releaseReceiver(context)
        receiver = WidgetTimeTickerReceiver()
        // With no context the new receiver is neither registered nor added as a weather listener.
        if (context != null) {
            // The application context: the one a manifest receiver is handed refuses registerReceiver.
            context?.applicationContext?.registerReceiver(receiver, filter)
            // releaseReceiver undoes both this listener registration and the registration above,
            // so a later startWork or onDisabled removes them together.
            WeatherManagerFactory.createWeatherManagerFactory().addCityWeatherListener(receiver!!)
        }
    }

    /** Unregisters the tick receiver and stops it listening to the weather. */
    private fun releaseReceiver(context: Context?) {
        // Nothing to release when no receiver is stored, as on the first startWork.
        val old = receiver ?: return
        context?.applicationContext?.unregisterReceiver(old)
        WeatherManagerFactory.createWeatherManagerFactory().removeCityWeatherListener(old)
        receiver = null
    }

    /**
     * Binds the primary city's weather once, using AppContext rather than the nullable context
     * field; it neither changes timeCount nor stores the result in mCityWeather.
     */
    private fun initWidget() {
        val weatherManagerFactory = WeatherManagerFactory.createWeatherManagerFactory()
        MainScope().launch {
            val views = RemoteViews(
                AppContext.context.packageName,
                R.layout.weather_widget
            )
            val weather = weatherManagerFactory.getPrimaryCityWeather()
            WidgetRemoteView.bindRemoteViews(views, weather)
        }
    }

    /**
     * 定位城市天气回调
     *
     * @param cityWeather
     */
    override fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        // Stores the pushed weather so later non-read ticks bind it, then binds a fresh
        // getPrimaryCityWeather result at once.
        mCityWeather = cityWeather
        initWidget()
    }

    /**
     * The other city events leave the widget unchanged; only the primary city's update affects
     * what it shows.
     */
    override fun onCityWeatherAdded(cityWeather: CityWeather) {}

    override fun onCityWeatherUpdate(cityWeather: CityWeather) {}

    override fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>) {}

    override fun onCityWeatherDelete(cityWeather: CityWeather) {}

    override fun onDisabled(context: Context) {
        // The same PendingIntent as onEnabled's (extras aside), so this cancels its alarm.
        val intent = Intent(context, WeatherWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val pIntent =
            PendingIntent.getBroadcast(context.applicationContext, 2006, intent, 0)
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pIntent)
        // A cancelled java.util.Timer cannot schedule tasks again; startWork makes a new one.
        timer?.cancel()
        MainScope().cancel()
        releaseReceiver(context)
    }

    /**
     * Prefers the package whose activity handles SET_ALARM and opens its launch intent; if none
     * resolves, a fixed clock component is tried and a failure to start it is only printed.
     */
    private fun clockIntent() {
        val clockIntent = Intent("android.intent.action.SET_ALARM")
        val info = AppContext.context.packageManager.resolveActivity(
            clockIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        val clockPkg = info?.activityInfo?.packageName
        // isEmpty is also true for null, so both an unresolved activity and a missing package name
        // take the fallback branch.
        if (TextUtils.isEmpty(clockPkg)) {
            val intent = Intent()
            intent.component = ComponentName(
                "com.google.android.deskclock",
                "com.android.deskclock.DeskClock"
            )
            intent.data = Uri.parse("id:2131296996")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val intent = AppContext.context.packageManager
                .getLaunchIntentForPackage(clockPkg)
            intent?.setData(Uri.parse("id:2131296996"))
            intent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }

    /**
     * Follows the same resolve-then-fallback order as clockIntent, keyed on the calendar app
     * category; here the resolved branch returns early instead of using else.
     */
    private fun calendarIntent() {
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_APP_CALENDAR)
        val info = AppContext.context.packageManager.resolveActivity(
            mainIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        val calendarPkg = info?.activityInfo?.packageName
        if (!TextUtils.isEmpty(calendarPkg)) {
            val intent = AppContext.context.packageManager
                .getLaunchIntentForPackage(calendarPkg)
            intent?.setData(Uri.parse("id:2131296993"))
            intent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
            return
        }
        // Reached only when no calendar activity resolves; if the fixed component is absent,
        // startActivity throws ActivityNotFoundException, which the catch prints.
        val intent = Intent()
        intent.component = ComponentName(
            "com.google.android.calendar",
            "com.android.calendar.LaunchActivity"
        )
        intent.data = Uri.parse("id:2131296993")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens MainActivity in a new task with TargetPage set to Daily; homeIntent builds the same
     * explicit intent without that extra.
     */
    private fun dailyIntent() {
        val gotoMainActivity = Intent().apply {
            action = "com.weather.widget.briefing.ui.MainActivity"
            putExtra("TargetPage", "Daily")
            component = ComponentName(
                "com.weather.widget.briefing",
                "com.weather.widget.briefing.ui.MainActivity"
            )
            data = Uri.parse("id:2131296990")
            // NEW_TASK is needed because the context here comes from a broadcast receiver, not an
            // Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context?.startActivity(gotoMainActivity)
    }

    /**
     * Builds the same explicit intent as dailyIntent but without TargetPage, so MainActivity is
     * opened without a page hint.
     */
    private fun homeIntent() {
        val gotoMainActivity = Intent().apply {
            action = "com.weather.widget.briefing.ui.MainActivity"

            component = ComponentName(
                "com.weather.widget.briefing",
                "com.weather.widget.briefing.ui.MainActivity"
            )
            data = Uri.parse("id:2131296990")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context?.startActivity(gotoMainActivity)
    }

    companion object {
        // Each broadcast reaches a new provider instance, so the timer and tick receiver that
        // startWork starts are kept here, where a later update or onDisabled finds them.
        private var timer: Timer? = null
        private var receiver: WidgetTimeTickerReceiver? = null

        /**
         * Actions that onReceive matches for the click broadcasts; a sender must put exactly these
         * strings on its intents for the clicks to be handled.
         */
        const val WIDGET_CLICK_DATE = "com.weather.widget.briefing.widget_click_date"
        const val WIDGET_CLICK_TIME = "com.weather.widget.briefing.widget_click_time"
        const val WIDGET_CLICK_DAILY = "com.weather.widget.briefing.widget_click_daily"
        const val WIDGET_CLICK_OTHER = "com.weather.widget.briefing.widget_click_other"
    }
}
