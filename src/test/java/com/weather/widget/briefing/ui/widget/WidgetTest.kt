/*
 * Checks the home-screen widget provider under Robolectric: the views it pushes, the intents its
 * parts start, and the alarms, tick receivers and timer threads it leaves running. The Pushed
 * shadow keeps the newest pushed RemoteViews so tests can inflate them. host delivers broadcasts
 * to the provider with a receiver-restricted context, and addWidget and removeWidget replay a
 * launcher's enable/update and delete/disable broadcasts. setUp marks the first open as done and
 * fetches weather for the located city; tearDown puts back process-wide state. Each test removes
 * the widget it added, most inside a finally block.
 */
package com.weather.widget.briefing.ui.widget

import android.app.AlarmManager
import android.app.ActivityThread
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.update.UpdateReceiver
import com.weather.widget.briefing.ui.AppRun
import com.weather.widget.briefing.ui.AppRun.waitFor
import com.weather.widget.briefing.ui.AppRun.weather
import com.weather.widget.briefing.ui.MainActivity
import com.weather.widget.briefing.ui.daily.DailyFragment
import com.weather.widget.briefing.ui.widget.tablayout.CommonTabLayout
import com.weather.widget.briefing.utils.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.util.ReflectionHelpers

/** The home-screen widget in the started app, the stand-in server behind it, after the first open located the city. */
@RunWith(LaunchApp.Runner::class)
@Config(shadows = [WidgetTest.Pushed::class])
class WidgetTest {

    /** Keeps the views the widget pushes to all its instances, which the framework's shadow drops. */
    @Implements(AppWidgetManager::class)
    class Pushed : ShadowAppWidgetManager() {
        @Implementation
        protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
            // A later push replaces an earlier one, so a test sees only the newest views.
            last = views
        }

        companion object { @Volatile var last: RemoteViews? = null }
    }

    private lateinit var app: Application
    /**
     * Read through a getter, so the factory is asked again on every use rather than once per test
     * instance.
     */
    private val manager get() = WeatherManagerFactory.createWeatherManagerFactory()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Cleared so that waitFor { Pushed.last } cannot return views left by an earlier test.
        Pushed.last = null
        // tearDown sets this back to true, a fresh install's value.
        PreferenceManager.getInstance(app).putBoolean("first_open", false)
        // what the first open did: locate (IP city) and fetch the weather there
        val located = weather { getLocationInfo() }!!
        weather { getCityWeatherByLocation(located) }
    }

    @After
    fun tearDown() {
        // process-wide state back to a fresh install's for the tests after this one
        AppRun.closeAll()
        // Auto work is process-wide, so it is stopped here whether or not the test started it.
        manager.stopAutoWork()
        PreferenceManager.getInstance(app).putBoolean("first_open", true)
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * The provider's component is the target of every broadcast, and its class name picks the
     * provider out of the registered receivers.
     */
    private val provider get() = ComponentName(app, WeatherWidget::class.java)

    /**
     * Delivers [intent] as a device delivers a broadcast to a manifest receiver: to the instance
     * Robolectric made of the receiver the manifest names, handed the receiver-restricted context
     * (which refuses registerReceiver) instead of the application. [fresh]: to a new instance, as a
     * device makes for each broadcast.
     */
    private fun host(intent: Intent, fresh: Boolean = false) {
        // Without fresh, one registered instance gets every broadcast, so state in its fields
        // carries from one broadcast to the next. With fresh, no state carries over.
        val widget = if (fresh) WeatherWidget()
            else shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.single { it.javaClass.name == provider.className }
        // The restricted context comes from a hidden method of the base context, so it is fetched
        // by reflection.
        widget.onReceive(ReflectionHelpers.callInstanceMethod<Context>(app.baseContext, "getReceiverRestrictedContext"), intent)
        // Drains the work the receiver posted, so the views, alarms and receivers it sets up exist
        // once this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A launcher adding the widget: the host binds an id to the provider, then enables and updates it. */
    private fun addWidget(fresh: Boolean = false) {
        // Id 1 is bound here and named again in the update and delete extras.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, provider)
        host(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider), fresh)
        host(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1)), fresh)
    }

    private fun removeWidget(fresh: Boolean = false) {
        // Delete comes before disable, the reverse of addWidget's order.
        host(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1), fresh)
        host(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider), fresh)
    }

    private fun tickers() = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<WidgetTimeTickerReceiver>()

    /**
     * Reads the manager's private listener list by reflection. A ticker can be unregistered as a
     * receiver yet still sit in this list, so the tests check both.
     */
    private fun tickerListeners() = ReflectionHelpers.getField<List<*>>(manager, "cityWeatherListeners").filterIsInstance<WidgetTimeTickerReceiver>()

    @Test
    fun showsThePrimaryCityAndEachPartOpensItsPage() {
        val primary = weather { getPrimaryCityWeather() }
        addWidget()
        try {
            // The RemoteViews are inflated into a throwaway FrameLayout, so their texts and click
            // handlers can be read like ordinary views.
            val root = waitFor { Pushed.last }.apply(app, FrameLayout(app))
            val data = primary.weatherData!!
            assertEquals(primary.geoLocation!!.cityName, text(root, R.id.weather_widget_tv_city))
            assertEquals(data.currentConditions.showCurrentTemperature(), text(root, R.id.weather_widget_tv_temp))
            // Today's range is written "high / low" with spaces, while the fifth day's row below
            // has none.
            assertEquals("${data.dayForecast[0].showHighTemp()} / ${data.dayForecast[0].showLowTemp()}", text(root, R.id.weather_widget_tv_temp_region))
            val days = listOf(R.id.weather_widget_tv_week_0, R.id.weather_widget_tv_week_1, R.id.weather_widget_tv_week_2,
                R.id.weather_widget_tv_week_3, R.id.weather_widget_tv_week_4).map { text(root, it) }
            assertEquals(data.dayForecast.take(5).map { it.showToday() }, days)
            assertEquals("${data.dayForecast[4].showHighTemp()}/${data.dayForecast[4].showLowTemp()}",
                text(root, R.id.weather_widget_tv_week_temp_region_4))

            // each click goes out as the widget's broadcast and comes back to WeatherWidget
            fun click(id: Int): Intent {
                root.findViewById<View>(id).performClick()
                // waitFor polls until the provider has handled the broadcast and started an
                // activity.
                return waitFor { shadowOf(app).nextStartedActivity }
            }
            assertEquals("com.google.android.deskclock", click(R.id.weather_widget_tv_time).component!!.packageName)
            assertEquals("com.google.android.calendar", click(R.id.weather_widget_tv_date).component!!.packageName)
            val daily = click(R.id.weather_widget_ll_day_forecast)
            assertEquals(MainActivity::class.java.name, daily.component!!.className)
            assertEquals("Daily", daily.getStringExtra("TargetPage"))
            val home = click(R.id.weather_widget_rl_parent)
            assertEquals(MainActivity::class.java.name, home.component!!.className)
            // The root click is told apart from the forecast row only by this missing extra.
            assertFalse(home.hasExtra("TargetPage"))
        } finally {
            removeWidget()
        }
    }

    @Test
    fun firstWidgetTurnsOnTheUpdateAlarmAndRefreshesAtOnce() {
        val primary = weather { getPrimaryCityWeather() }
        // auto work is process-wide: start from it off, as before the first widget
        manager.stopAutoWork()
        addWidget()
        try {
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            // The update alarm is found by its PendingIntent's target class, because the widget's
            // own alarm is scheduled as well.
            val update = waitFor {
                alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.component?.className == UpdateReceiver::class.java.name }
            }
            // Three hours: INTERVAL_HOUR * 3 = 10,800,000 ms.
            assertEquals(AlarmManager.INTERVAL_HOUR * 3, update.interval)
            waitFor {
                // takeIf yields null until the stored update time passes the one read before
                // adding, so waitFor keeps polling until a newer fetch is saved.
                weather { getCityWeatherById(primary.cityId) }!!.weatherData!!.updateTime.takeIf { it > primary.weatherData!!.updateTime }
            }
        } finally {
            removeWidget()
        }
    }

    @Test
    fun tenMinuteAlarmReachesOnUpdateAndRemovingTheWidgetLeavesNoTickerBehind() {
        addWidget()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The widget's own alarm targets the provider component, unlike the update alarm, which
        // targets UpdateReceiver.
        fun widgetAlarm() = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.component == provider }
        val alarm = widgetAlarm()!!
        // Ten minutes: 600,000 ms.
        assertEquals(DateUtils.MINUTE_IN_MILLIS * 10, alarm.interval)
        // single() fails if adding left no ticker or more than one.
        val added = tickers().single()
        // onUpdate's startWork swaps in a new tick receiver, the old one unregistered and no longer listening
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val updated = tickers().single()
        assertNotSame(added, updated)
        // Only the new ticker is listed, so the old one left the manager's listeners as well as
        // the receivers.
        assertEquals(listOf(updated), tickerListeners())

        removeWidget()
        // Removal must cancel the ten-minute alarm too, not only the tickers.
        assertNull(widgetAlarm())
        assertEquals(emptyList<Any>(), tickers())
        assertEquals(emptyList<Any>(), tickerListeners())
    }

    @Test
    fun broadcastsToNewProviderInstancesKeepOneTimerAndTickerThatRemovalEnds() {
        // Counts live threads whose class is java.util.Timer's own thread class.
        fun timers() = Thread.getAllStackTraces().keys.count { it.isAlive && it.javaClass.name == "java.util.TimerThread" }
        val before = timers()
        // Every broadcast here reaches a new instance, yet exactly one timer and one ticker must
        // result.
        addWidget(fresh = true)
        assertEquals(before + 1, timers())
        assertEquals(1, tickers().size)
        removeWidget(fresh = true)
        // A cancelled Timer's thread ends on its own shortly afterwards, so the count is polled
        // until it returns to where it started.
        AppRun.pumpUntil { timers() == before }
        assertEquals(emptyList<Any>(), tickers())
        assertEquals(emptyList<Any>(), tickerListeners())
    }

    @Test
    fun forecastRowClickIntoAnOpenMainActivityShowsDaily() {
        // Home is opened first, so the forecast click meets a MainActivity that is already open.
        val main = AppRun.openMain()
        addWidget()
        try {
            val root = waitFor { Pushed.last }.apply(app, FrameLayout(app))
            root.findViewById<View>(R.id.weather_widget_ll_day_forecast).performClick()
            val daily = waitFor { shadowOf(app).nextStartedActivity }
            // MainActivity is singleTask: the system hands the intent to the open one
            ActivityThread.currentActivityThread().instrumentation.callActivityOnNewIntent(main, daily)
            shadowOf(Looper.getMainLooper()).idle()
            // Tab index 2 is Daily, the same index SettingsTest opens for the Daily list.
            assertEquals(2, main.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab)
            // Being the current tab is not enough; the fragment found by its tag must also be
            // visible.
            assertTrue(main.supportFragmentManager.findFragmentByTag(DailyFragment.FRAGMENT_TAG)!!.isVisible)
        } finally {
            removeWidget()
        }
    }
}
