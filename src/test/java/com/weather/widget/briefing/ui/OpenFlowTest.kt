/*
 * Exercises the splash activity on both kinds of launch, plus the main screen's tabs, back
 * handling and radar pages, under Robolectric. The first_open preference picks the path. When it
 * is set, the splash walks through the agreement text, the location permission request and the
 * located-city list, then Done and OK, before it starts MainActivity with a ShowAd extra. When it
 * is cleared, the splash shows a loading animation and starts MainActivity by itself. The helpers
 * run in a set order: firstOpen clears the stored cities and launches, and startAndLocate must
 * come before addCity or doneToMain. Started activities are captured as intents and launched for
 * real, so each screen can be inspected.
 */
package com.weather.widget.briefing.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.radar.RadarDetailActivity
import com.weather.widget.briefing.radar.RadarWebView
import com.weather.widget.briefing.ui.AppRun.clickTab
import com.weather.widget.briefing.ui.AppRun.controllerOf
import com.weather.widget.briefing.ui.AppRun.launch
import com.weather.widget.briefing.ui.AppRun.openMain
import com.weather.widget.briefing.ui.AppRun.prefs
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.AppRun.weather
import com.weather.widget.briefing.ui.ScreensTest.Companion.text
import com.weather.widget.briefing.ui.flashing.FirstOpenFragment
import com.weather.widget.briefing.ui.flashing.FlashingActivity
import com.weather.widget.briefing.ui.hourly.HourlyFragment
import com.weather.widget.briefing.ui.home.HomeFragment
import com.weather.widget.briefing.ui.widget.dialog.AddWidgetTipDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The splash (first and normal open) and the main screen's own jobs, from the app's start. */
@RunWith(LaunchApp.Runner::class)
class OpenFlowTest {

    @After
    fun close() = AppRun.closeAll()

    /**
     * True when the activity has queued a start of MainActivity; peeking leaves the intent in
     * place, so doneToMain can still take it with nextStartedActivity.
     */
    private fun startedMain(from: Activity) =
        shadowOf(from).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    private fun firstOpen(): FlashingActivity {
        // Set before launch so the splash takes the first-open branch; startAndLocate checks that
        // the flag is cleared once the permission answer is handled.
        prefs().putBoolean("first_open", true)
        // earlier test classes leave their cities stored: the list starts with the located city only
        weather { getAllCityWeather().forEach { deleteCityWeather(it) } }
        return launch(FlashingActivity::class.java)
    }

    /** Taps Start, answers the location request the way Android delivers it, and waits for the located list. */
    private fun startAndLocate(splash: FlashingActivity, result: Int): RecyclerView {
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        // Denied up front so the splash has to request the permission when Start is tapped.
        shadowOf(splash.application).denyPermissions(fine)
        splash.findViewById<View>(R.id.flashing_tv_start).performClick()
        // The request is not made synchronously by the click, so the looper is pumped until
        // Robolectric records it.
        pumpUntil { shadowOf(splash).lastRequestedPermission != null }
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(arrayOf(fine), request.requestedPermissions)
        // Granting on the shadow application as well keeps any later permission check consistent
        // with the result delivered below.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(splash.application).grantPermissions(fine)
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        // Delivers the answer the way the framework does: an activity result under the
        // requestPermissions: who-tag, carrying the names and grant codes in these two extras,
        // which Activity routes to its permission-result callback.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data)
        // The flag is cleared whether the permission was granted or denied; the tests call this
        // with both answers.
        assertFalse(prefs().getBoolean("first_open", true)!!)
        // no location fix under Robolectric: the IP city of the locale's country (US) is listed
        val list = splash.findViewById<RecyclerView>(R.id.flashing_rv_locate)
        // Waits for exactly one row, so the located city is the only one listed before any city is
        // added.
        pumpUntil { list.isShown && list.childCount == 1 }
        assertEquals("New York", list.getChildAt(0).text(R.id.showAddressTv))
        return list
    }

    /**
     * Picks the one row whose address starts with name; single throws if none or several match.
     */
    private fun row(list: RecyclerView, name: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.single { it.text(R.id.showAddressTv).startsWith(name) }

    /** Adds [name] as the user's own city and waits for the first-open list to show it. */
    private fun addCity(list: RecyclerView, name: String) {
        // Stores the city directly in the weather store. The first-open list goes from one row to
        // two without any tap, so it has to follow store changes.
        weather { addCityWeather(searchCity(name).single()) }
        pumpUntil { list.childCount == 2 }
    }

    /** Done, then OK at the end of the loading animation; returns the MainActivity it starts. */
    private fun doneToMain(splash: FlashingActivity): MainActivity {
        // Done starts the loading animation and OK appears when it ends, with the success text.
        // MainActivity must not start before OK is tapped.
        splash.findViewById<View>(R.id.flashing_tv_done).performClick()
        val ok = splash.findViewById<View>(R.id.flashing_tv_ok)
        pumpUntil { ok.isShown }
        assertEquals(splash.getString(R.string.weather_update_success), splash.text(R.id.flashing_tv_loading))
        assertFalse(startedMain(splash))
        ok.performClick()
        // Tapping OK starts MainActivity and finishes the splash. The captured intent carries
        // ShowAd=true and is then launched as a real MainActivity.
        pumpUntil { startedMain(splash) }
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        assertTrue(intent.getBooleanExtra("ShowAd", false))
        return launch(MainActivity::class.java, intent)
    }

    @Test
    fun firstOpenAsksForLocationAndMainShowsTheTappedCity() {
        var splash = firstOpen()
        val agreement = splash.findViewById<TextView>(R.id.flashing_tv_agreement)
        // The agreement text holds clickable spans; the first one opens the privacy dialog, and
        // its negative button records a refusal that rewrites the text.
        val privacyLink = (agreement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0] }
        privacyLink.onClick(agreement)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(agreement.text.startsWith("You declined data collection"))
        // Tokyo stored once before, so its row id differs from its city id on the second run
        addCity(startAndLocate(splash, PackageManager.PERMISSION_DENIED), "Tokyo")
        // Closes the first run's activities so that the second launch starts fresh.
        AppRun.closeAll()

        // Overwrites the last shown city id left by earlier runs, so the city main shows has to
        // come from the tap below.
        prefs().putLong("last_shown_city_id", 0)
        splash = firstOpen()
        val list = startAndLocate(splash, PackageManager.PERMISSION_GRANTED)
        addCity(list, "Tokyo")
        // Tapping the Tokyo row picks it as the city MainActivity opens on.
        row(list, "Tokyo").performClick()
        val main = doneToMain(splash)
        pumpUntil { main.findViewById<View>(R.id.homeActionBar).text(R.id.curCityTv) == "Tokyo" }
    }

    @Test
    fun aCityDeletedOnTheFirstOpenListStaysDeletedOnMain() {
        val splash = firstOpen()
        val list = startAndLocate(splash, PackageManager.PERMISSION_GRANTED)
        addCity(list, "Moscow")
        // Removing Moscow on the first-open list has to delete it from the store too; afterwards
        // main's city dialog lists New York alone.
        row(list, "Moscow").findViewById<View>(R.id.removeIv).performClick()
        pumpUntil { list.childCount == 1 }
        val main = doneToMain(splash)
        main.findViewById<View>(R.id.homeActionBar).findViewById<View>(R.id.curCityTv).performClick()
        val cities = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.citiesRv)
        pumpUntil { cities.childCount > 0 }
        assertEquals(listOf("New York"), (0 until cities.childCount).map { cities.getChildAt(it).text(R.id.showAddressTv) })
    }

    /**
     * Finds the first-open fragment by its tag; the cast fails if the splash took the normal-open
     * path.
     */
    private fun firstOpenFragment(splash: FlashingActivity) =
        splash.supportFragmentManager.findFragmentByTag(FirstOpenFragment.FRAGMENT_TAG) as FirstOpenFragment

    @Test
    fun startAdClosedAfterTheSplashResumesOpensMainOnceAndTheGoneSplashIsLeftAlone() {
        val splash = firstOpen()
        startAndLocate(splash, PackageManager.PERMISSION_GRANTED)
        splash.findViewById<View>(R.id.flashing_tv_done).performClick()
        val ok = splash.findViewById<View>(R.id.flashing_tv_ok)
        pumpUntil { ok.isShown }
        val first = firstOpenFragment(splash)
        // The start ad is loaded by the time OK shows, so tapping OK goes through the ad.
        assertTrue(first.startAd.canShowAd())
        ok.performClick()
        // the ad shows over the splash, which resumes before the ad's close callback arrives
        val looper = shadowOf(Looper.getMainLooper())
        // Runs queued tasks one at a time, at most 20, doing nothing once the ad reports it has
        // shown. The ad's close callback and later work therefore stay queued.
        repeat(20) { if (!first.lastAdHasShowed) looper.runOneTask() }
        assertTrue(first.lastAdHasShowed)
        // This pause and resume is the splash resuming while the ad is still up. With both that
        // path and the ad's close in play, MainActivity has to be started exactly once.
        controllerOf(splash).pause().resume()
        looper.idle()
        // Drains every queued start intent and counts those aimed at MainActivity.
        assertEquals(1, generateSequence { shadowOf(splash).nextStartedActivity }.count { it.component?.className == MainActivity::class.java.name })
        // the finished splash is destroyed before the ad's delayed view change (800 ms) runs
        AppRun.closeAll()
        // Running a second past that delay makes the ad's pending view change run after the splash
        // is destroyed; the test passes if nothing throws.
        looper.idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun splashRecreatedAfterStartAnimatesEveryStoredCityAndLoadsTheStartAd() {
        val splash = firstOpen()
        addCity(startAndLocate(splash, PackageManager.PERMISSION_GRANTED), "Tokyo")
        // a configuration change brings the first-open screen back with its flag already cleared
        val first = firstOpenFragment(controllerOf(splash).recreate().get() as FlashingActivity)
        val anim = first.requireView().findViewById<RecyclerView>(R.id.flashing_rv_city_anim)
        pumpUntil { first.requireView().findViewById<View>(R.id.flashing_tv_ok).isShown }
        // The city animation lists every stored city in order, including the one added after
        // locating, and the recreated fragment has loaded its start ad again.
        assertEquals(listOf("New York", "Tokyo"), (0 until anim.childCount).map { anim.getChildAt(it).text(R.id.city_anim_tv_name) })
        assertTrue(first.startAd.canShowAd())
    }

    @Test
    fun normalOpenStartsMainAfterTheSplash() {
        // With first_open cleared, the splash shows its loading animation and starts MainActivity
        // without any taps.
        prefs().putBoolean("first_open", false)
        val splash = launch(FlashingActivity::class.java)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.flashing_lav_loading).visibility)
        pumpUntil { startedMain(splash) }
        assertTrue(splash.isFinishing)
    }

    @Test
    fun tabTapSwitchesAndSecondTapScrollsToTop() {
        val main = openMain()
        val fm = main.supportFragmentManager
        // Tab 1 is hourly; HomeFragment is hidden rather than removed, and both are still
        // reachable by tag.
        clickTab(main, 1)
        val hourly = fm.findFragmentByTag("HOURLY") as HourlyFragment
        assertTrue(hourly.isVisible)
        assertTrue((fm.findFragmentByTag("HOME") as HomeFragment).isHidden)

        val scroll = hourly.requireView().findViewById<NestedScrollView>(R.id.hourlyNestScroll)
        // Waits until the content is taller than the viewport; otherwise scrollTo would clamp and
        // there would be nothing to scroll back.
        pumpUntil { scroll.getChildAt(0).height > scroll.height }
        scroll.scrollTo(0, 200)
        assertEquals(200, scroll.scrollY)
        // A second tap on the tab already selected scrolls its page back to the top instead of
        // switching.
        clickTab(main, 1)
        // the smooth scroll moves on each drawn frame, whose draw calls computeScroll
        pumpUntil { scroll.computeScroll(); scroll.scrollY == 0 }
        assertTrue(hourly.isVisible)
    }

    @Test
    fun firstBackOnHomeShowsTheWidgetTipAndCancelFinishes() {
        // Clears the flag so this back press counts as the first one.
        prefs().putBoolean("already_press_back", false)
        val main = openMain()
        @Suppress("DEPRECATION")
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The first back press opens the widget tip dialog instead of finishing.
        assertTrue(main.supportFragmentManager.findFragmentByTag("AddWidgetTipDialog") is AddWidgetTipDialog)
        assertFalse(main.isFinishing)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
        assertTrue(prefs().getBoolean("already_press_back", false)!!)
    }

    /** The radar page the web view was given, decoded. */
    private fun radarPage(web: RadarWebView): String {
        // Reads what the web view was last given as page data. The page is passed base64-encoded
        // and decoded here with the platform Base64.
        val data = shadowOf(web).lastLoadData
        assertEquals("base64", data.encoding)
        return String(Base64.decode(data.data, Base64.DEFAULT))
    }

    @Test
    fun radarTabLoadsThePageForTheShownCity() {
        val main = openMain()
        // The shown city's location, read from the model before the switch, is what the radar page
        // must carry.
        val geo = main.mainModel.weather.value!!.geoLocation!!
        // Tab 3 is the radar page.
        clickTab(main, 3)
        val web = main.supportFragmentManager.findFragmentByTag("RADAR")!!.requireView()
            .findViewById<View>(R.id.radarView).findViewById<RadarWebView>(R.id._lib_web_radar_forecast_pre)
        // The page loads after the tab shows, so the looper runs until content reaches the web
        // view.
        pumpUntil { shadowOf(web).lastLoadData != null }
        val page = radarPage(web)
        // The page itself is the assertion message, so a failure prints it. Both the full-size
        // class and the caption for the shown city must appear.
        assertTrue(page, page.contains("class=\"full\"") && page.contains("Radar: New York, United States"))
        assertTrue(page, page.contains("data-lat=\"${geo.lat}\" data-lng=\"${geo.lng}\""))
    }

    @Test
    fun homeRadarThumbnailOpensTheFullScreenRadar() {
        val main = openMain()
        val geo = main.mainModel.weather.value!!.geoLocation!!
        // The thumbnail starts RadarDetailActivity with the shown city's lat and lng as double
        // extras; a delta of 0.0 demands the exact values.
        main.findViewById<View>(R.id.fragment_home_fl_radar).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RadarDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(geo.lat, intent.getDoubleExtra("lat", 0.0), 0.0)
        assertEquals(geo.lng, intent.getDoubleExtra("lng", 0.0), 0.0)

        // The captured intent is launched as a real activity, whose web view must load the full
        // page for the same coordinates.
        val detail = launch(RadarDetailActivity::class.java, intent)
        val web = detail.findViewById<View>(R.id._lib_radar_detail).findViewById<RadarWebView>(R.id._lib_web_radar_forecast_pre)
        pumpUntil { shadowOf(web).lastLoadData != null }
        val page = radarPage(web)
        assertTrue(page, page.contains("class=\"full\"") && page.contains("data-lat=\"${geo.lat}\" data-lng=\"${geo.lng}\""))
    }
}
