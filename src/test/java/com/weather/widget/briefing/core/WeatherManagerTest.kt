/*
 * Drives the weather jobs end to end through the manager that WeatherManagerFactory gives:
 * searching, adding and reading back cities, locating, refreshing, deleting, and the boot and
 * update receivers. Most calls go through AppRun.weather, which runs the call on an IO coroutine
 * while pumping the main looper, so each result comes back to the test synchronously.
 * weatherFailing swaps the process-wide ProxySelector so that only requests to the weather path
 * fail. This lets one test check what a failed fetch leaves behind. Each test reads back what it
 * stored, from the shared database.
 */
package com.weather.widget.briefing.core

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.sun.net.httpserver.HttpServer
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.update.BootReceiver
import com.weather.widget.briefing.core.weather.update.UpdateReceiver
import com.weather.widget.briefing.service.NewWeatherService
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.AppRun.weather
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.TimeZone

/**
 * The weather jobs through WeatherManager in the started app, against the stand-in server. The
 * managers and the database are process singletons, so each test uses cities of its own.
 */
@RunWith(LaunchApp.Runner::class)
class WeatherManagerTest {

    /** Runs [block] with the weather service failing (a local proxy answers it with 404); the other services answer. */
    private fun <T> weatherFailing(block: () -> T): T {
        // Port 0 binds a free loopback port, and the second 0 leaves the backlog to the system
        // default; server.address then gives the real port to the proxy below.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The server acts as the HTTP proxy, so it gets every proxied request whatever its path
        // and answers each with 404. The length of 4 matches the four bytes written.
        server.createContext("/") { ex ->
            ex.sendResponseHeaders(404, 4)
            ex.responseBody.use { it.write("none".toByteArray()) }
        }
        server.start()
        // The selector is global to the JVM, so the app's own threads pick up the swap too; the
        // old one is kept to put back.
        val default = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Only URIs whose path is exactly /api/v1/weather are sent to the local server, and
            // every other request goes direct, so the other lookups still work.
            override fun select(uri: URI) = listOf(if (uri.path == "/api/v1/weather") Proxy(Proxy.Type.HTTP, server.address) else Proxy.NO_PROXY)
            // Failures to reach the proxy are ignored, leaving the app's own error path to handle
            // them.
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
        // The finally restores the selector and stops the server even when block throws, so later
        // tests get the normal network back.
        try {
            return block()
        } finally {
            ProxySelector.setDefault(default)
            server.stop(0)
        }
    }

    @Test
    fun searchAddAndReadBackInChosenUnits() {
        // single() fails the test unless the search returns exactly one match.
        val tokyo = weather { searchCity("tok") }.single()
        assertEquals("Tokyo, Japan", tokyo.shownAddressName)
        val added = weather { addCityWeather(tokyo) }!!

        // The pressure unit is a shared setting, so it is set here before showPressure is read
        // below.
        WeatherUnitManager.createWeatherUnitManager().setupPres(WeatherUnitManager.PRES_UNIT_HPA)
        val listed = weather { getAllCityWeather() }.single { it.cityId == added.cityId }
        val byId = weather { getCityWeatherById(added.cityId) }!!
        // The list, the by-id read and the add result must all hold equal weather data, so all
        // three paths read the same stored copy.
        assertEquals(added.weatherData, listed.weatherData)
        assertEquals(added.weatherData, byId.weatherData)
        assertEquals("Tokyo", byId.geoLocation!!.cityName)

        val data = byId.weatherData!!
        // The offset is compared at the current instant, so it matches the zone's offset as it
        // stands now.
        assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getOffset(System.currentTimeMillis()).toLong(), data.gmtOffsetMills)
        assertEquals(24, data.hourForecast.size)
        assertEquals(7, data.dayForecast.size)
        // each hour is day or night by its clock time at the place against the first day's sun
        val day0 = data.dayForecast[0]
        // The bounds are strict, so an hour exactly at sunrise or sunset counts as dark.
        assertTrue(data.hourForecast.all { it.isLight == (it.time > day0.sunRise && it.time < day0.sunSet) })
        val now = data.currentConditions
        assertEquals("Tokyo", now.aqi.name)
        // the source gives 0.1 hPa: 1000..1029.9 hPa
        val hPa = now.showPressure().removeSuffix("hPa").toFloat()
        assertTrue("$hPa", hPa in 1000f..1030f)
    }

    @Test
    fun locatesByIpCityWithoutFixAndFetchesItsWeather() {
        // Robolectric gives no last-known location, so the country of the locale (US) decides
        val located = weather { getLocationInfo() }!!
        assertEquals("New York", located.cityName)
        assertEquals("United States New York", located.longName)
        // The located city must come back flagged both as the located one and as in use.
        assertTrue(located.isLocateData && located.inUse)

        val city = weather { getCityWeatherByLocation(located) }
        // The fetched weather is stored under the location's own id.
        assertEquals(located.id, city.cityId)
        val newYork = TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis()).toLong()
        assertEquals(newYork, city.weatherData!!.gmtOffsetMills)
        // the stand-in gives New York a warning running until tomorrow evening
        val warning = city.weatherData!!.weatherWarning
        // The warning must both exist and not have expired yet.
        assertTrue(warning.isExit() && !warning.isExpired)
    }

    @Test
    fun forcedRefreshFromTheMainThreadKeepsTheWeatherWhenTheFetchFails() {
        val city = weather { getCityWeatherByLocation(getLocationInfo()!!) }
        weatherFailing {
            // called from a main-thread coroutine, as UI code does
            val job = GlobalScope.launch(Dispatchers.Main) { WeatherManagerFactory.createWeatherManagerFactory().forceRefreshCurrentWeather(city) }
            pumpUntil { !job.isActive }
            // A job that ended with an exception counts as cancelled, so this checks the refresh
            // finished without throwing.
            assertFalse(job.isCancelled)
            // adding the stored city again keeps its weather too
            weather { addCityWeather(city.geoLocation!!) }
        }
        // The same object is checked after the normal network is back. Its weather must not have
        // been cleared by the failed refresh.
        assertNotNull(city.weatherData)
        assertNotNull(weather { getCityWeatherById(city.cityId) }!!.weatherData)
    }

    @Test
    fun aCityChosenBeforeAnyLocatingStaysTheOnlyPrimary() {
        // a device with neither a located nor a primary city yet
        weather { NewWeatherDatabase.getInstance(AppContext.context).geoLocationDao().run {
            // This runs inside weather { } so the DAO calls run off the main thread.
            removePrimarily()
            getLocate()?.let { updateGeo(it.apply { isLocateData = false }) }
        } }
        val dubai = weather { addCityWeather(searchCity("Dubai").single()) }!!
        // primary() reads the manager again on each call, so each assertion sees the current
        // state.
        fun primary() = weather { getPrimaryCityWeather() }.cityId
        assertEquals(dubai.cityId, primary())
        // Adding the same city a second time must not move the primary.
        weather { addCityWeather(searchCity("Dubai").single()) }
        assertEquals(dubai.cityId, primary())
        val located = weather { getLocationInfo() }!!
        // A city located after a primary already exists is not made primary.
        assertFalse(located.isPrimarily)
        assertEquals(dubai.cityId, primary())
        // deleting it hands the primary to the located city
        assertTrue(weather { deleteCityWeather(dubai) })
        assertEquals(located.id, primary())
    }

    @Test
    fun refreshesAllCities() {
        val parisGeo = weather { searchCity("Paris") }.single()
        val paris = weather { addCityWeather(parisGeo) }!!
        val before = paris.weatherData!!.updateTime
        // The sleep makes sure the clock moves on, so the refreshed updateTime can be strictly
        // greater.
        Thread.sleep(5)

        val refreshed = weather { refreshAllCityWeather() }
        // Every city the refresh returns must have data, not only the one added here.
        assertTrue(refreshed.all { it.weatherData != null })
        val after = refreshed.single { it.cityId == paris.cityId }.weatherData!!.updateTime
        assertTrue(after > before)
        // The stored copy must carry the same update time as the returned one.
        assertEquals(after, weather { getCityWeatherById(paris.cityId) }!!.weatherData!!.updateTime)
    }

    @Test
    fun bootReArmsTheAlarmWhoseReceiverRefreshesAndStartsTheService() {
        val app = RuntimeEnvironment.getApplication()
        // a boot starts a new process, where auto work has not started yet (other tests start it)
        WeatherManagerFactory.createWeatherManagerFactory().stopAutoWork()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The receiver schedules its work asynchronously, so the test pumps until an alarm
        // appears.
        pumpUntil { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        // The alarm must repeat every three hours.
        assertEquals(AlarmManager.INTERVAL_HOUR * 3, alarm.interval)
        val boot = ComponentName(app, BootReceiver::class.java)
        // The boot receiver must also be left enabled, so it runs at the next boot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))

        // The PendingIntent's saved intent is what the alarm would deliver, so the test fires it
        // by hand.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(UpdateReceiver::class.java.name, fired.component!!.className)
        shadowOf(app).clearStartedServices() // the app's start started the service too
        UpdateReceiver().onReceive(app, fired)
        pumpUntil { shadowOf(app).peekNextStartedService() != null }
        // generateSequence drains the queue of started services until null, so the list holds
        // every start, and the check expects exactly one.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertEquals(listOf(NewWeatherService::class.java.name), started.map { it.component!!.className })
    }

    @Test
    fun deletesACity() {
        val berlinGeo = weather { searchCity("Berlin") }.single()
        val berlin = weather { addCityWeather(berlinGeo) }!!
        val cairoGeo = weather { searchCity("Cairo") }.single()
        val cairo = weather { addCityWeather(cairoGeo) }!!

        // A delete must report true, remove only that city from the list, and make a lookup by its
        // id return null.
        assertTrue(weather { deleteCityWeather(cairo) })
        val left = weather { getAllCityWeather() }
        assertTrue(left.none { it.cityId == cairo.cityId })
        assertTrue(left.any { it.cityId == berlin.cityId })
        assertNull(weather { getCityWeatherById(cairo.cityId) })
    }
}
