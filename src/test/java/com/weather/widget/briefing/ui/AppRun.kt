package com.weather.widget.briefing.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.utils.PreferenceManager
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

    /**
     * Controllers in the order their activities were started. closeAll walks this list backwards.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts an activity as the system would (create to resume); closeAll ends it. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** The controller [launch] started [activity] with, to pause, resume or recreate it as the system does. */
    fun controllerOf(activity: Activity) = opened.single { it.get() === activity }

    /**
     * Destroys what the test started, so no screen of it stays a listener of the weather manager
     * (a process singleton) in later tests.
     */
    fun closeAll() {
        // Newest first, as a back stack unwinds. Each activity is paused and stopped before it is
        // destroyed, so its callbacks run in lifecycle order.
        opened.reversed().forEach { it.pause().stop().destroy() }
        opened.clear()
        // MainActivities opened through ScreensTest.openMain are tracked in that list instead of
        // this one.
        ScreensTest.closeMain()
        // Runs whatever the destroy callbacks posted, so it cannot run inside the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper and its clock run along with the app's own threads, until done (20 s at most). */
    fun pumpUntil(done: () -> Boolean) {
        // This uses wall-clock time because the app's own threads run in real time, not on the
        // looper's paused clock.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The sleep lets background threads make progress. idleFor then moves the looper's
            // clock 50 ms ahead, so delayed posts fall due. Each round advances both about 50 ms.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** pumpUntil [value] gives non-null; returns that. */
    fun <T : Any> waitFor(value: () -> T?): T {
        var got: T? = null
        // value() is called once per round. The result that ended the wait is kept, so it is not
        // fetched a second time.
        pumpUntil { value().also { got = it } != null }
        return got!!
    }

    /** Runs a WeatherManager call off the main thread (the stand-in server behind it). */
    fun <T> weather(block: suspend IWeatherManager.() -> T): T {
        // The block runs on IO while this thread keeps pumping the main looper. A block that needs
        // the main looper can still finish.
        val job = GlobalScope.async(Dispatchers.IO) { WeatherManagerFactory.createWeatherManagerFactory().block() }
        pumpUntil { !job.isActive }
        // The job has already finished, so await returns at once and rethrows the block's failure,
        // if any.
        return runBlocking { job.await() }
    }

    /** The app's preferences (a process singleton, so tests set what they rely on). */
    fun prefs() = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())

    /** MainActivity as the splash starts it, location granted, Home showing the located city. */
    fun openMain(): MainActivity = ScreensTest.openMain(ScreensTest.newYork())

    /**
     * Index is the child order in tabLayout. Idling afterwards completes the fragment switch
     * before the caller looks.
     */
    fun clickTab(main: MainActivity, index: Int) {
        main.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
