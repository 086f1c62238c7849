package com.weather.widget.briefing.core

import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.config.domain.Build4WorldDomainConfig
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.update.BootReceiver
import com.weather.widget.briefing.core.weather.update.UpdateReceiver
import com.weather.widget.briefing.service.NewWeatherService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.util.TimeZone

/**
 * The weather jobs through WeatherManager against the stand-in server. Plain Application until
 * AppContext compiles, so setUp does the part of AppContext.onCreate these jobs rest on. The
 * managers and the database are process singletons, so each test uses cities of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherManagerTest {

    @Before
    fun setUp() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        AppContext.context = app
        AppContext.mAppContext = AppContext()
        GlobalConfig.getInstance().init(app)
        GlobalConfig.getInstance().setDomainConfig(Build4WorldDomainConfig().setDebugMode(false))
    }

    /** Serves the main looper (the manager hops to it for its listeners) until done, 30 s at most. */
    private fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Runs a manager call off the main thread. */
    private fun <T> call(block: suspend IWeatherManager.() -> T): T {
        val manager = WeatherManagerFactory.createWeatherManagerFactory()
        val job = GlobalScope.async(Dispatchers.IO) { manager.block() }
        pumpUntil { !job.isActive }
        return runBlocking { job.await() }
    }

    @Test
    fun searchAddAndReadBackInChosenUnits() {
        val tokyo = call { searchCity("tok") }.single()
        assertEquals("Tokyo, Japan", tokyo.shownAddressName)
        val added = call { addCityWeather(tokyo) }!!

        val units = WeatherUnitManager.createWeatherUnitManager()
        units.setupTempUnit(WeatherUnitManager.TEMP_UNIT_F)
        units.setupPres(WeatherUnitManager.PRES_UNIT_HPA)
        units.setupWindSpeedUnit(WeatherUnitManager.SPEED_UNIT_KPH)
        val listed = call { getAllCityWeather() }.single { it.cityId == added.cityId }
        val byId = call { getCityWeatherById(added.cityId) }!!
        assertEquals(added.weatherData, listed.weatherData)
        assertEquals(added.weatherData, byId.weatherData)
        assertEquals("Tokyo", byId.geoLocation!!.cityName)

        val data = byId.weatherData!!
        assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getOffset(System.currentTimeMillis()).toLong(), data.gmtOffsetMills)
        assertEquals(24, data.hourForecast.size)
        assertEquals(7, data.dayForecast.size)
        // each hour is day or night by its clock time at the place against the first day's sun
        val day0 = data.dayForecast[0]
        assertTrue(data.hourForecast.all { it.isLight == (it.time > day0.sunRise && it.time < day0.sunSet) })
        val now = data.currentConditions
        assertEquals("Tokyo", now.aqi.name)
        assertEquals("${(now.temperature * 1.8 + 32).toInt()}°", now.showCurrentTemperature())
        // the source gives 0.1 hPa: 1000..1029.9 hPa
        val hPa = now.showPressure().removeSuffix("hPa").toFloat()
        assertTrue("$hPa", hPa in 1000f..1030f)
        val kph = now.showWindInfo().substringAfter(' ').removeSuffix("kph").toFloat()
        assertEquals(now.windSpeed * 3.6f, kph, 0.01f)
    }

    @Test
    fun emptyKeywordFindsNothing() {
        assertTrue(call { searchCity("") }.isEmpty())
    }

    @Test
    fun locatesByIpCityWithoutFixAndFetchesItsWeather() {
        // Robolectric gives no last-known location, so the country of the locale (US) decides
        val located = call { getLocationInfo() }!!
        assertEquals("New York", located.cityName)
        assertEquals("United States New York", located.longName)
        assertTrue(located.isLocateData && located.inUse)

        val weather = call { getCityWeatherByLocation(located) }
        assertEquals(located.id, weather.cityId)
        val newYork = TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis()).toLong()
        assertEquals(newYork, weather.weatherData!!.gmtOffsetMills)
        // the stand-in gives New York a warning running until tomorrow evening
        val warning = weather.weatherData!!.weatherWarning
        assertTrue(warning.isExit() && !warning.isExpired)
    }

    @Test
    fun refreshesAllCities() {
        val parisGeo = call { searchCity("Paris") }.single()
        val paris = call { addCityWeather(parisGeo) }!!
        val before = paris.weatherData!!.updateTime
        Thread.sleep(5)

        val refreshed = call { refreshAllCityWeather() }
        assertTrue(refreshed.all { it.weatherData != null })
        val after = refreshed.single { it.cityId == paris.cityId }.weatherData!!.updateTime
        assertTrue(after > before)
        assertEquals(after, call { getCityWeatherById(paris.cityId) }!!.weatherData!!.updateTime)
    }

    @Test
    fun bootReArmsTheAlarmWhoseReceiverRefreshesAndStartsTheService() {
        val app = RuntimeEnvironment.getApplication()
        // a boot starts a new process, where auto work has not started yet (other tests start it)
        WeatherManagerFactory.createWeatherManagerFactory().stopAutoWork()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        pumpUntil { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_HOUR * 3, alarm.interval)
        val boot = ComponentName(app, BootReceiver::class.java)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))

        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(UpdateReceiver::class.java.name, fired.component!!.className)
        UpdateReceiver().onReceive(app, fired)
        pumpUntil { shadowOf(app).peekNextStartedService() != null }
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertEquals(listOf(NewWeatherService::class.java.name), started.map { it.component!!.className })
    }

    @Test
    fun deletesACity() {
        val berlinGeo = call { searchCity("Berlin") }.single()
        val berlin = call { addCityWeather(berlinGeo) }!!
        val cairoGeo = call { searchCity("Cairo") }.single()
        val cairo = call { addCityWeather(cairoGeo) }!!

        assertTrue(call { deleteCityWeather(cairo) })
        val left = call { getAllCityWeather() }
        assertTrue(left.none { it.cityId == cairo.cityId })
        assertTrue(left.any { it.cityId == berlin.cityId })
        assertNull(call { getCityWeatherById(cairo.cityId) })
    }
}
