/*
 * Checks the notifications the app posts: the ongoing foreground one of NewWeatherService, the
 * warning, the morning and night reports, and the hourly weather and temperature alerts. A test
 * first gets a located city through the manager. It then fires UpdateReceiver or drives the
 * service itself, and polls the NotificationManager shadow by notification id. Private parts (the
 * report Calendar and checkWeatherSudden) are reached by reflection to control the hour and the
 * timing. Zone, temperature unit, first_open and auto work are process-wide, so tests or tearDown
 * set them back.
 */
package com.weather.widget.briefing.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.source.original.weatherCode2IconCode
import com.weather.widget.briefing.core.weather.update.UpdateReceiver
import com.weather.widget.briefing.ui.AppRun.waitFor
import com.weather.widget.briefing.ui.AppRun.weather
import com.weather.widget.briefing.utils.PreferenceManager
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The status-bar notifications of the started app, the stand-in server behind it. */
@RunWith(LaunchApp.Runner::class)
class NotificationTest {
    /**
     * Both fields are set in setUp before each test; the shadow lookups below read notifications.
     */
    private lateinit var app: Application
    private lateinit var notifications: NotificationManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        notifications = app.getSystemService(NotificationManager::class.java)
        // first_open is false during each test and set back to true in tearDown.
        PreferenceManager.getInstance(app).putBoolean("first_open", false)
    }

    @After
    fun tearDown() {
        // The manager is a process singleton, so auto work is stopped here to keep it from running
        // into the next test.
        WeatherManagerFactory.createWeatherManagerFactory().stopAutoWork()
        PreferenceManager.getInstance(app).putBoolean("first_open", true)
    }

    /** What the first open does: locate (a fix, else the IP city) and fetch the weather there. */
    private fun located(): CityWeather = weather { getCityWeatherByLocation(getLocationInfo()!!) }

    /** The update alarm going off; done once it starts the service. */
    private fun updateAlarm() {
        // Clearing first means the start awaited below comes from this alarm, not from an earlier
        // start.
        shadowOf(app).clearStartedServices()
        UpdateReceiver().onReceive(app, Intent(app, UpdateReceiver::class.java))
        // waitFor takes the first non-null start, and that start is also removed from the shadow's
        // queue.
        waitFor { shadowOf(app).nextStartedService }
    }

    /**
     * Gives null while no notification with that id is posted.
     */
    private fun shown(id: Int): Notification? = shadowOf(notifications).getNotification(id)
    /**
     * If the extra is missing, toString on the null gives the text "null", so the comparison fails
     * and does not throw.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun startedServiceShowsThePrimaryCityOngoing() {
        located()
        val primary = weather { getPrimaryCityWeather() }
        val started = shadowOf(app).nextStartedService // by AppContext at the app's start
        // startCommand(0, 1) passes no flags and start id 1.
        val service = Robolectric.buildService(NewWeatherService::class.java, started).create().startCommand(0, 1)
        try {
            val shadow = shadowOf(service.get())
            // The foreground notification is inflated again on each poll until its city text
            // matches the primary's shown name, because it may be posted before the weather
            // arrives.
            val root = waitFor {
                shadow.lastForegroundNotification.contentView.apply(app, FrameLayout(app)).takeIf {
                    it.findViewById<TextView>(R.id.notification_tv_city).text.toString() == primary.geoLocation!!.shownAddressName
                }
            }
            // 1001 is the id the foreground notification is expected to be posted under.
            assertEquals(1001, shadow.lastForegroundNotificationId)
            val day = primary.weatherData!!.dayForecast[0]
            assertEquals(primary.weatherData!!.currentConditions.showCurrentTemperature(),
                root.findViewById<TextView>(R.id.notification_tv_cur_temp).text.toString())
            // The range text is the high, a slash and the low, each in its own shown form.
            assertEquals("${day.showHighTemp()}/${day.showLowTemp()}", root.findViewById<TextView>(R.id.notification_tv_temp_region).text.toString())
        } finally {
            service.destroy()
        }
    }

    @Test
    fun warningOfThePrimaryCityIsShownOnce() {
        // Writing null clears the record of warnings already shown, so this warning counts as new.
        PreferenceManager.getInstance(app).put("warn_has_been_showed", null) // none shown yet
        val warning = located().weatherData!!.weatherWarning // New York (IP city) has one
        updateAlarm()
        val shown = waitFor { shown(1004) }
        // The title joins type, grade, start and end with no separators.
        assertEquals(warning.type + warning.grade + warning.startTime + warning.endTime, shown.title())
        assertEquals(warning.content, shown.text())

        // The warning is cancelled, so a second post would show up again under 1004.
        notifications.cancelAll()
        updateAlarm()
        // Null after the second alarm shows the same warning is not posted twice.
        assertNull(shown(1004))
    }

    @Test
    fun morningAndNightReportsOfTheLocatedCity() {
        // the device's only fix, from its last provider: London, which has no warning
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        // Only the last provider gets a fix, dated now so it counts as recent.
        val provider = locations.allProviders.last()
        shadowOf(locations).setLastKnownLocation(provider, Location(provider).apply {
            latitude = 51.5074; longitude = -0.1278; time = System.currentTimeMillis()
        })
        val london = located()
        assertEquals("London", london.geoLocation!!.cityName)

        val units = WeatherUnitManager.createWeatherUnitManager().apply { setupTempUnit(WeatherUnitManager.TEMP_UNIT_F) }
        val zone = TimeZone.getDefault()
        // the reports read the hour from the manager's own Calendar, in its zone
        val calendar = WeatherNotificationManager::class.java.getDeclaredField("mCalendar")
            .apply { isAccessible = true }.get(WeatherNotificationManager) as Calendar
        // clockAt picks an offset that makes the local hour equal to hour. For example, at 3 UTC,
        // clockAt(8) gives (8 - 3 + 24) % 24 = 5 hours.
        fun clockAt(hour: Int) {
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
            TimeZone.setDefault(SimpleTimeZone((hour - utc + 24) % 24 * 3_600_000, "T$hour"))
            calendar.timeZone = TimeZone.getDefault()
        }
        try {
            clockAt(8)
            updateAlarm()
            val morning = waitFor { shown(1002) }
            val days = weather { getCityWeatherById(london.cityId) }!!.weatherData!!.dayForecast
            assertEquals(app.getString(R.string.report_title_today, days[0].observationTime), morning.title())
            // The expected text converts to degF and truncates. For example, a high of 20 degC
            // gives 20 * 1.8 + 32 = 68.
            assertEquals(app.getString(R.string.report_desc, (days[0].highTemperature * 1.8 + 32).toInt(), (days[0].lowTemperature * 1.8 + 32).toInt()), morning.text())

            clockAt(19)
            updateAlarm()
            // At 19 the night report names the next day, days[1], under id 1003.
            val night = waitFor { shown(1003) }
            assertEquals(app.getString(R.string.report_title_tomorrow, days[1].observationTime), night.title())
            // a tap on the earlier report still names the morning report
            assertEquals(1002, shadowOf(morning.contentIntent).savedIntent.getIntExtra("CLICK_NOTIFICATION_ID", 0))
        } finally {
            // The default zone, the manager's Calendar and the temperature unit are all shared
            // state, so they are put back here. The idle then runs any main-thread work still
            // pending.
            TimeZone.setDefault(zone)
            calendar.timeZone = zone
            units.setupTempUnit(WeatherUnitManager.TEMP_UNIT_C)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun badWeatherInTheNextHourIsAnnouncedInMinuteZero() {
        val city = located()
        // started, then bound and unbound by a client
        val service = Robolectric.buildService(NewWeatherService::class.java).create().startCommand(0, 1).bind().unbind()
        // the per-minute check the service's timer runs
        val check = NewWeatherService::class.java.getDeclaredMethod("checkWeatherSudden").apply { isAccessible = true }
        // The destructuring needs at least two hourly entries: the current hour and the next one.
        val (cur, next) = city.weatherData!!.hourForecast
        // an offset that puts the city's clock one second into the hour of the first forecast hour
        city.weatherData!!.gmtOffsetMills = cur.localMills + 1000 - getLocalCurrentTimeMills(0)
        // so the same check also raises the temperature alert, in the chosen unit: 59 to 68 degF
        cur.temperature = 15
        // In degF these are 59 and 68, so the shown rise is 9 degrees, the difference in the
        // chosen unit.
        next.temperature = 20
        val units = WeatherUnitManager.createWeatherUnitManager().apply { setupTempUnit(WeatherUnitManager.TEMP_UNIT_F) }
        // Each call sets both icon codes, hands the city to the service, runs the check once, and
        // returns what is posted under 1005.
        fun announced(now: String, then: String): Notification? {
            cur.weatherIconCode = weatherCode2IconCode(now)
            next.weatherIconCode = weatherCode2IconCode(then)
            // The city goes in as the primary city's update, so the check below reads these edited
            // hours.
            service.get().onPrimaryCityWeatherUpdate(city)
            check.invoke(service.get())
            shadowOf(Looper.getMainLooper()).idle()
            return shown(1005)
        }
        try {
            assertNull(announced("d210", "d322")) // rain now, snow next: already bad
            val snow = announced("d0", "d322")!!
            assertEquals(city.geoLocation!!.cityName, snow.title())
            // The text is the event name, a space, and the one-hour phrase.
            assertEquals("${app.getString(R.string.snow)} ${app.getString(R.string.in_one_hour)}", snow.text())
            // The same check also posts the temperature alert, under 1006.
            assertEquals("${app.getString(R.string.the_temperature)} ${app.getString(R.string.rises_by)} 9 ${app.getString(R.string.degrees_in_one_hour)}", shown(1006)!!.text())
        } finally {
            // Destroying the service here ends it after the test.
            units.setupTempUnit(WeatherUnitManager.TEMP_UNIT_C)
            service.destroy()
        }
    }
}
