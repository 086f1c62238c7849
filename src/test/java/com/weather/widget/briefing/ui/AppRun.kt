package com.weather.widget.briefing.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.utils.PreferenceManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs of the app shared by the UI job tests (which run under LaunchApp.Runner). */
internal object AppRun {

    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts an activity as the system would (create to resume); closeAll ends it. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * Destroys what the test started, so no screen of it stays a listener of the weather manager
     * (a process singleton) in later tests.
     */
    fun closeAll() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper and its clock run along with the app's own threads, until done (20 s at most). */
    fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue("timed out", done())
    }

    /** The app's preferences (a process singleton, so tests set what they rely on). */
    fun prefs() = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())

    /** Locates the city as the first open does (IP city, no fix) and returns its weather. */
    @OptIn(DelicateCoroutinesApi::class)
    fun locatedCity(): CityWeather {
        val manager = WeatherManagerFactory.createWeatherManagerFactory()
        val job = GlobalScope.async(Dispatchers.IO) { manager.getCityWeatherByLocation(manager.getLocationInfo()!!) }
        pumpUntil { !job.isActive }
        return runBlocking { job.await() }
    }

    /** MainActivity as the splash starts it, location granted, once Home shows the located city. */
    fun openMain(): MainActivity {
        val city = locatedCity()
        prefs().putLong("last_shown_city_id", 0)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(app, MainActivity::class.java).putExtra("ShowAd", true)
        val main = launch(MainActivity::class.java, intent)
        pumpUntil { main.mainModel.weather.value?.cityId == city.cityId && text(main, R.id.fragment_home_tv_temp).isNotEmpty() }
        return main
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun clickTab(main: MainActivity, index: Int) {
        (main.findViewById<View>(R.id.tabLayout) as android.view.ViewGroup).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
