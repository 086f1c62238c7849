package com.weather.widget.briefing.ui

import android.app.Activity
import android.os.Looper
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
import com.weather.widget.briefing.ui.AppRun.launch
import com.weather.widget.briefing.ui.AppRun.openMain
import com.weather.widget.briefing.ui.AppRun.prefs
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.ScreensTest.Companion.text
import com.weather.widget.briefing.ui.flashing.FlashingActivity
import com.weather.widget.briefing.ui.hourly.HourlyFragment
import com.weather.widget.briefing.ui.home.HomeFragment
import com.weather.widget.briefing.ui.widget.dialog.AddWidgetTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The splash (first and normal open) and the main screen's own jobs, from the app's start. */
@RunWith(LaunchApp.Runner::class)
class OpenFlowTest {

    @After
    fun close() = AppRun.closeAll()

    private fun startedMain(from: Activity) =
        shadowOf(from).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    @Test
    fun firstOpenAcceptsLocatesByIpCityAndDoneReachesMain() {
        prefs().putBoolean("first_open", true)
        val splash = launch(FlashingActivity::class.java)
        val start = splash.findViewById<View>(R.id.flashing_tv_start)
        assertEquals(View.VISIBLE, start.visibility)
        assertTrue(splash.text(R.id.flashing_tv_agreement).contains("Privacy Policy"))

        start.performClick()
        assertFalse(prefs().getBoolean("first_open", true)!!)
        // no location fix under Robolectric: the IP city of the locale's country (US) is listed
        val list = splash.findViewById<RecyclerView>(R.id.flashing_rv_locate)
        pumpUntil { list.isShown && list.childCount == 1 }
        assertEquals("New York", list.getChildAt(0).findViewById<TextView>(R.id.showAddressTv).text.toString())

        splash.findViewById<View>(R.id.flashing_tv_done).performClick()
        pumpUntil { startedMain(splash) }
        assertTrue(splash.isFinishing)
        assertTrue(shadowOf(splash).nextStartedActivity.getBooleanExtra("ShowAd", false))
    }

    @Test
    fun normalOpenStartsMainAfterTheSplash() {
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
        clickTab(main, 1)
        val hourly = fm.findFragmentByTag("HOURLY") as HourlyFragment
        assertTrue(hourly.isVisible)
        assertTrue((fm.findFragmentByTag("HOME") as HomeFragment).isHidden)

        val scroll = hourly.requireView().findViewById<NestedScrollView>(R.id.hourlyNestScroll)
        pumpUntil { scroll.getChildAt(0).height > scroll.height }
        scroll.scrollTo(0, 200)
        assertEquals(200, scroll.scrollY)
        clickTab(main, 1)
        // the smooth scroll moves on each drawn frame, whose draw calls computeScroll
        pumpUntil { scroll.computeScroll(); scroll.scrollY == 0 }
        assertTrue(hourly.isVisible)
    }

    @Test
    fun firstBackOnHomeShowsTheWidgetTipAndCancelFinishes() {
        prefs().putBoolean("already_press_back", false)
        val main = openMain()
        @Suppress("DEPRECATION")
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("AddWidgetTipDialog") is AddWidgetTipDialog)
        assertFalse(main.isFinishing)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
        assertTrue(prefs().getBoolean("already_press_back", false)!!)
    }

    /** The radar page the web view was given, decoded. */
    private fun radarPage(web: RadarWebView): String {
        val data = shadowOf(web).lastLoadData
        assertEquals("base64", data.encoding)
        return String(Base64.decode(data.data, Base64.DEFAULT))
    }

    @Test
    fun radarTabLoadsThePageForTheShownCity() {
        val main = openMain()
        val geo = main.mainModel.weather.value!!.geoLocation!!
        clickTab(main, 3)
        val web = main.supportFragmentManager.findFragmentByTag("RADAR")!!.requireView()
            .findViewById<View>(R.id.radarView).findViewById<RadarWebView>(R.id._lib_web_radar_forecast_pre)
        pumpUntil { shadowOf(web).lastLoadData != null }
        val page = radarPage(web)
        assertTrue(page, page.contains("class=\"full\"") && page.contains("Radar: New York, United States"))
        assertTrue(page, page.contains("data-lat=\"${geo.lat}\" data-lng=\"${geo.lng}\""))
    }

    @Test
    fun homeRadarThumbnailOpensTheFullScreenRadar() {
        val main = openMain()
        val geo = main.mainModel.weather.value!!.geoLocation!!
        main.findViewById<View>(R.id.fragment_home_fl_radar).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RadarDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(geo.lat, intent.getDoubleExtra("lat", 0.0), 0.0)
        assertEquals(geo.lng, intent.getDoubleExtra("lng", 0.0), 0.0)

        val detail = launch(RadarDetailActivity::class.java, intent)
        val web = detail.findViewById<View>(R.id._lib_radar_detail).findViewById<RadarWebView>(R.id._lib_web_radar_forecast_pre)
        pumpUntil { shadowOf(web).lastLoadData != null }
        val page = radarPage(web)
        assertTrue(page, page.contains("class=\"full\"") && page.contains("data-lat=\"${geo.lat}\" data-lng=\"${geo.lng}\""))
    }
}
