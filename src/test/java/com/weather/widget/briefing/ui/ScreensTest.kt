/*
 * Opens MainActivity and the severe-weather screens on the located New York city and compares
 * their views with the CityWeather values read from the store. The companion holds the shared
 * steps used here and by the other screen tests. newYork looks the city up by location. openMain
 * stores the city as the last one shown, grants location and builds MainActivity with ShowAd set.
 * closeMain tears down every MainActivity that openMain has built so far. Tests in native graphics
 * mode draw views and drawables into bitmaps and compare pixels, so rendering is checked, not just
 * text.
 */
package com.weather.widget.briefing.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.ui.AppRun.clickTab
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.AppRun.weather
import com.weather.widget.briefing.ui.daily.TempRegionDrawable
import com.weather.widget.briefing.ui.home.widget.CurrentInfoVIew
import com.weather.widget.briefing.ui.home.widget.MoonPhaseDrawable
import com.weather.widget.briefing.ui.hourly.TempSwimDrawable
import com.weather.widget.briefing.ui.severe.SevereAlertsActivity
import com.weather.widget.briefing.ui.severe.SevereDetailActivity
import com.weather.widget.briefing.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Home, hourly, daily and the severe-weather screens from the app's start, with New York (located
 * by IP city, primary, under a warning in the stand-in) stored before MainActivity opens.
 */
@RunWith(LaunchApp.Runner::class)
class ScreensTest {

    /**
     * Runs after each test. When a test has already called closeMain itself, the list is empty and
     * nothing happens.
     */
    @After
    fun close() = closeMain()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeShowsTheCityWeatherAndDetails() {
        val ny = newYork()
        val main = openMain(ny)
        val data = ny.weatherData!!
        val now = data.currentConditions
        val day0 = data.dayForecast[0]
        // Each label is checked against the model's own formatting methods, so the test follows
        // units and formats instead of fixing literal strings.
        assertEquals("New York", main.findViewById<View>(R.id.homeActionBar).text(R.id.curCityTv))
        assertEquals(now.showCurrentTemperature(), main.text(R.id.fragment_home_tv_temp))
        assertEquals(now.weatherText, main.text(R.id.fragment_home_tv_des))
        assertEquals("${day0.showHighTemp()}/${day0.showLowTemp()}", main.text(R.id.fragment_home_tv_temp_region))
        assertEquals(now.showHumidity(), main.text(R.id.fragment_home_tv_humidity_value))
        assertEquals(now.showWindInfo(), main.text(R.id.fragment_home_tv_wind_value))
        assertEquals(now.showPressure(), main.text(R.id.fragment_home_tv_pressure_value))
        // The air quality is shown as the raw AQI number.
        assertEquals("${now.aqi.aqi}", main.text(R.id.fragment_home_tv_air_quality))
        assertEquals(now.showSunRise(), main.text(R.id.fragment_home_tv_sun_rise_time))
        assertEquals(now.showSunSet(), main.text(R.id.fragment_home_tv_sun_set_time))
        assertTrue(main.text(R.id.fragment_home_tv_moon_today_des).isNotEmpty())
        // the full moon is drawn bright, the new moon dark
        fun moonCentre(id: Int) = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).also {
            main.findViewById<ImageView>(id).drawable.draw(Canvas(it))
        }.getPixel(20, 20)
        assertTrue(Color.luminance(moonCentre(R.id.fragment_home_iv_moon_full)) > Color.luminance(moonCentre(R.id.fragment_home_iv_moon_new)))
        // nearly full, waning or waxing, has no shadow
        fun phase(p: Float) = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).also {
            // Each call builds a fresh drawable over today's moon view, so one phase update does
            // not carry over to the other.
            MoonPhaseDrawable(main.findViewById(R.id.fragment_home_iv_moon_today)).apply { updatePhase(p) }.draw(Canvas(it))
        }.getPixel(20, 20)
        assertEquals(phase(0.96f), phase(-0.96f))
        val warn = main.findViewById<TextView>(R.id.fragment_home_tv_warn)
        // The warning row is visible because New York is stored under a warning. Its text is the
        // description resource the warning maps to, which must not be null here.
        assertTrue(warn.isShown)
        assertEquals(main.getString(data.weatherWarning.getWarnDesRes()!!), warn.text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeViewsHoldThroughRelayoutReattachAndAHotDay() {
        val ny = newYork()
        val main = openMain(ny)
        // another measure pass leaves the AQI knob at the city's value
        val rod = main.findViewById<View>(R.id.fragment_home_v_air_rod)
        // The rod is drawn to a bitmap before and after a forced relayout; sameAs compares pixels,
        // so any movement of the knob fails.
        val before = rod.shot()
        rod.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(before.sameAs(rod.shot()))
        // the sun arc draws again after its view is removed and added back
        val sun = main.findViewById<View>(R.id.fragment_home_v_sun)
        val box = sun.parent as ViewGroup
        box.removeView(sun)
        box.addView(sun)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the drawing is checked here: shot must not throw once the view is reattached.
        sun.shot()
        // a hot day (code 30) has no animation: the view is cleared, nothing fails to load
        ny.weatherData!!.currentConditions.weatherIconCode = 30
        ny.weatherData!!.hourForecast.forEach { it.weatherIconCode = 30 }
        // updateUi gets the edited object directly; nothing is written back to the store.
        main.findViewById<CurrentInfoVIew>(R.id.fragment_home_current_info).updateUi(ny)
        // Waits a full second of wall-clock time while pumping the looper, so any delayed image
        // work finishes before the drawable is checked.
        val end = System.currentTimeMillis() + 1000
        pumpUntil { System.currentTimeMillis() > end }
        assertNull(main.findViewById<ImageView>(R.id.fragment_home_iv_des).drawable)
    }

    @Test
    fun homeRadarRetriesAFailedLoadAndIsDestroyedWithTheScreen() {
        val main = openMain(newYork())
        val web = main.findViewById<View>(R.id.fragment_home_fl_radar).findViewById<WebView>(R.id._lib_web_radar_forecast_pre)
        pumpUntil { shadowOf(web).lastLoadData != null }
        val first = shadowOf(web).lastLoadData
        // Builds a failing request by hand: a GET for a tile, not the main frame, with no redirect
        // or gesture.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://tiles.example/0.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host not found"
        }
        // The client first sees a page start and then the error, in the order a real load reports
        // them.
        shadowOf(web).webViewClient.onPageStarted(web, "about:blank", null)
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        // Compares identity, not content: a retry hands the web view a new load even if it matches
        // the first.
        pumpUntil { shadowOf(web).lastLoadData !== first }
        closeMain()
        // Closing MainActivity has to destroy the radar web view as well.
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun hourlyListsTheHours() {
        val hours = newYork().weatherData!!.hourForecast
        val main = openMain(newYork())
        clickTab(main, 1)
        pumpUntil { (main.findViewById<RecyclerView>(R.id.fragment_hourly_rv_detail)?.childCount ?: 0) > 0 }
        val list = main.findViewById<RecyclerView>(R.id.fragment_hourly_rv_detail)
        // Both hourly lists hold 24 items.
        assertEquals(24, list.adapter!!.itemCount)
        assertEquals(24, main.findViewById<RecyclerView>(R.id.fragment_hourly_rv_simple).adapter!!.itemCount)
        val first = list.getChildAt(0)
        // The first row shows the first forecast hour's formatted time and temperature.
        assertEquals(hours[0].showHour(), first.text(R.id.hourly_detail_item_tv_time))
        assertEquals(hours[0].showTemp(), first.text(R.id.hourly_detail_item_tv_temp))
        // hours all at one temperature still draw their (white) point
        val flat = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888)
        TempSwimDrawable(list, 20, 20, 20, 20, null).draw(Canvas(flat))
        // Scans every pixel of the 60x120 bitmap for pure white; a single match is enough.
        assertTrue(IntArray(60 * 120).also { flat.getPixels(it, 0, 60, 0, 0, 60, 120) }.contains(Color.WHITE))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dailyListsTheDays() {
        // east of the device's zone (UTC), so its days begin on the device's previous date
        val sydney = weather { addCityWeather(searchCity("Sydney").single()) }!!
        val days = sydney.weatherData!!.dayForecast
        val main = openMain(sydney)
        clickTab(main, 2)
        pumpUntil { (main.findViewById<RecyclerView>(R.id.fragment_daily_rv_detail)?.childCount ?: 0) > 0 }
        val list = main.findViewById<RecyclerView>(R.id.fragment_daily_rv_detail)
        // Both daily lists hold seven days.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals(7, main.findViewById<RecyclerView>(R.id.fragment_daily_rv_simple).adapter!!.itemCount)
        val first = list.getChildAt(0)
        // The date label is the uppercased day code, a space, then the last two characters of
        // observationTime as a number. toInt drops a leading zero, so "09" shows as 9.
        assertEquals("${days[0].dayCode.uppercase()} ${days[0].observationTime.takeLast(2).toInt()}", first.text(R.id.fragment_daily_detail_tv_date))
        assertEquals("${days[0].showHighTemp()}/${days[0].showLowTemp()}", first.text(R.id.fragment_daily_detail_tv_temp))
        // a missing low (-999) is labelled as the 0 its rod is drawn at
        fun region(low: Int) = Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888).also {
            TempRegionDrawable(list, 30, 0, 25, low).draw(Canvas(it))
        }
        // The two bitmaps must match pixel for pixel, label included.
        assertTrue(region(-999).sameAs(region(0)))
    }

    @Test
    fun warningRowOpensTheSevereDetail() {
        val ny = newYork()
        val main = openMain(ny)
        main.findViewById<View>(R.id.fragment_home_tv_warn).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SevereDetailActivity::class.java.name, started.component!!.className)
        // The captured intent builds a real SevereDetailActivity, so it reads exactly the extras
        // the warning row passed.
        val detail = Robolectric.buildActivity(SevereDetailActivity::class.java, started).setup().get()
        pumpUntil { detail.text(R.id.warn_detail_tv).isNotEmpty() }
        val warning = ny.weatherData!!.weatherWarning
        // the stand-in's warning runs 06:00 today to 18:00 tomorrow, New York time
        fun shown(utc: String) = SimpleDateFormat("EEE hh:mm aa", Locale.US).apply { timeZone = TimeZone.getTimeZone("America/New_York") }
            .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(utc)!!)
        // The expected title carries an EST suffix even though shown() applies daylight time when
        // it is in effect.
        assertEquals("${warning.showWarnLevel()} Flag Warning from ${shown(warning.startTimeUTC)} EST until ${shown(warning.endTimeUTC)} EST",
            detail.text(R.id.warn_title_tv))
        assertTrue(detail.text(R.id.warn_detail_tv).contains("WI warning for New York"))
    }

    @Test
    fun alertsListShowsTheCityWarning() {
        val ny = newYork()
        val app = RuntimeEnvironment.getApplication()
        // The alerts screen gets the stored city's id in the city_weather_id extra and reads the
        // city back from it.
        val intent = Intent(app, SevereAlertsActivity::class.java).putExtra("city_weather_id", ny.cityId)
        val alerts = Robolectric.buildActivity(SevereAlertsActivity::class.java, intent).setup().get()
        val list = alerts.findViewById<RecyclerView>(R.id.severe_alerts_rv_data)
        pumpUntil { list.childCount > 0 }
        assertEquals("New York", alerts.text(R.id.severe_alerts_tv_city))
        // One warning gives one row, titled with the same description resource the home screen's
        // warning uses.
        assertEquals(1, list.adapter!!.itemCount)
        val desc = alerts.getString(ny.weatherData!!.weatherWarning.getWarnDesRes()!!)
        assertEquals(desc, list.getChildAt(0).text(R.id.severe_alerts_item_tv_title))
    }

    companion object {
        /** The located city (IP city of the US locale: New York) with its weather stored. */
        fun newYork(): CityWeather = weather { getCityWeatherByLocation(getLocationInfo()!!) }

        /** A normal open of MainActivity (as MainActivity.start) showing [shown], its location request granted. */
        fun openMain(shown: CityWeather): MainActivity {
            // Set before the build so MainActivity opens on this city.
            val app = RuntimeEnvironment.getApplication()
            PreferenceManager.getInstance(app).putLong("last_shown_city_id", shown.cityId)
            // Both location permissions are granted so that main does not prompt for them.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // ShowAd=true matches the intent the splash sends when it starts MainActivity.
            val intent = Intent(app, MainActivity::class.java).putExtra("ShowAd", true)
            // The controller is recorded so closeMain can destroy this activity after the test.
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { opened += it }.get()
            // Returns once the home temperature is filled, that is, once the shown city's weather
            // has reached the screen.
            pumpUntil { main.text(R.id.fragment_home_tv_temp).isNotEmpty() }
            return main
        }

        /**
         * Every controller built by openMain, in build order; closeMain empties it.
         */
        private val opened = mutableListOf<ActivityController<MainActivity>>()

        /** Ends the MainActivities opened, so their models stop listening to the shared WeatherManager. */
        fun closeMain() {
            // Each controller goes through pause, stop and destroy, the order Android uses for an
            // activity being finished.
            opened.forEach { it.pause().stop().destroy() }
            opened.clear()
        }

        /**
         * Reads the text of a TextView found under this view; the call throws if the id is missing
         * or is not a TextView.
         */
        fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

        /**
         * Renders the view at its current laid-out size into a new bitmap; a width or height of 0
         * makes createBitmap throw.
         */
        fun View.shot(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

        /**
         * The same lookup as View.text, across the whole activity.
         */
        fun android.app.Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    }
}
