/*
 * Drives the settings screen under Robolectric and checks that its choices reach other screens.
 * tapUnit sends a down and up touch pair at a horizontal offset inside a segmented control, so
 * each segment is picked by position rather than by label. defaults runs before and after every
 * test. It writes a fresh install's units and skin into process-wide singletons, then drains the
 * main looper so the posted values land. The first test reads Home's values, flips every unit, and
 * compares Home and the Daily list with conversions of the old values. The second follows About's
 * two clickable spans to ACTION_VIEW intents.
 */
package com.weather.widget.briefing.ui

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.ui.AppRun.clickTab
import com.weather.widget.briefing.ui.AppRun.launch
import com.weather.widget.briefing.ui.AppRun.openMain
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.ScreensTest.Companion.text
import com.weather.widget.briefing.ui.about.AboutActivity
import com.weather.widget.briefing.ui.settings.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import skin.support.SkinCompatManager
import java.text.SimpleDateFormat
import java.util.Locale

/** Settings reached from Home's gear: units and skin, and About with its links. */
@RunWith(LaunchApp.Runner::class)
class SettingsTest {

    /** Taps a segmented unit control at x (from its left edge; negative: from its right edge). */
    private fun tapUnit(activity: SettingActivity, id: Int, x: Float) {
        val v = activity.findViewById<View>(id)
        // The view must be laid out first. Before layout its width is zero, so a negative offset
        // would land left of the control.
        pumpUntil { v.isLaidOut }
        // Worked example: with x = -3 and a view 300 px wide, the tap lands at 297, three pixels
        // inside the right edge; with x = 3 it lands just inside the left edge.
        val at = if (x < 0) v.width + x else x
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share one down time and sit at half the height. They go straight to the
            // view, so no window hit testing decides where they land.
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, v.height / 2f, 0))
        }
    }

    /** The units and skin a fresh install has (the managers are process singletons). */
    @Before
    @After
    fun defaults() {
        AppRun.closeAll()
        WeatherUnitManager.createWeatherUnitManager().apply {
            // Each default sits at the end of its control that the first test does not tap, so
            // every tap there is a real change.
            setupTempUnit("℃"); setupWindSpeedUnit("mps"); setupPres("kPa"); setupDistanceUnit("Km")
            setupPrec("mm"); setupClock("24Hour"); setupDateFormat("MM/dd")
        }
        // The skin manager is a process singleton too, so without this a skin picked in one test
        // would stay loaded for the next.
        SkinCompatManager.getInstance().restoreDefaultTheme()
        // delivers the posted unit values now: a post left queued when a test ends is dropped,
        // and a LiveData whose post was dropped never posts again
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachUnitChangeShowsOnHomeAndTheSkinControlLoadsThePickedSkin() {
        val main = openMain()
        // Home shows a whole number with a degree sign, such as "20°", which is parsed to 20 for
        // the conversion below.
        val temp = main.text(R.id.fragment_home_tv_temp).removeSuffix("°").toInt()
        val sunTimes = listOf(R.id.fragment_home_tv_sun_rise_time, R.id.fragment_home_tv_sun_set_time)
        val sun24 = sunTimes.map { main.text(it) }
        val moonFull = main.text(R.id.fragment_home_tv_moon_full)

        main.findViewById<View>(R.id.homeActionBar).findViewById<View>(R.id.settingView).performClick()
        // The gear only records a start intent; the intent is read from the shadow and handed to
        // launch.
        val settings = launch(SettingActivity::class.java, shadowOf(main).nextStartedActivity)
        // first or last segment of each control: ℃|℉, mps|kph|mph, hPa|mmHg|kPa, Km|mile, mm|in, 12Hour|24Hour, dd/MM|MM/dd
        tapUnit(settings, R.id.setting_tv_reset_temp, -3f)
        tapUnit(settings, R.id.setting_tv_reset_wind_speed, -3f)
        // Pressure defaults to kPa, the last segment, so a left-edge tap picks hPa.
        tapUnit(settings, R.id.setting_tv_reset_pres, 3f)
        tapUnit(settings, R.id.setting_tv_reset_distance, -3f)
        tapUnit(settings, R.id.setting_tv_reset_prec, -3f)
        // 12Hour is the first clock segment, and dd/MM is the first date segment below.
        tapUnit(settings, R.id.setting_tv_reset_clock, 3f)
        tapUnit(settings, R.id.setting_tv_reset_date, 3f)

        // Polls until Home shows Fahrenheit. Worked example: 20 °C gives 20 * 1.8 + 32 = 68.0,
        // shown as "68°"; toInt truncates, so 21 gives 69.8, shown as "69°".
        pumpUntil { main.text(R.id.fragment_home_tv_temp) == "${(temp * 1.8 + 32).toInt()}°" }
        assertTrue(main.text(R.id.fragment_home_tv_wind_value).endsWith("mph"))
        assertTrue(main.text(R.id.fragment_home_tv_pressure_value).endsWith("hPa"))
        assertTrue(main.text(R.id.fragment_home_tv_visibility_value).endsWith("mile"))
        // The update line must end in a 12-hour time, such as "... 9:05 PM", with a one- or
        // two-digit hour.
        assertTrue(main.text(R.id.fragment_home_tv_update_time).matches(Regex(".* \\d?\\d:\\d\\d [AP]M")))
        // Turns a 24-hour string into the 12-hour US form; for example, "18:07" becomes "6:07 PM".
        val to12 = { t: String -> SimpleDateFormat("h:mm a", Locale.US).format(SimpleDateFormat("HH:mm", Locale.US).parse(t)!!) }
        assertEquals(sun24.map(to12), sunTimes.map { main.text(it) })
        // The date switch only swaps day and month: "03/07" becomes "07/03".
        assertEquals(moonFull.split("/").reversed().joinToString("/"), main.text(R.id.fragment_home_tv_moon_full))
        // precipitation amounts are shown on the Daily tab
        clickTab(main, 2)
        val daily = main.findViewById<RecyclerView>(R.id.fragment_daily_rv_detail)
        // The list fills after the tab switch, so the test waits for a first row before reading
        // it.
        pumpUntil { daily.childCount > 0 }
        assertTrue(daily.getChildAt(0).findViewById<TextView>(R.id.daily_detail_item_tv_precipitation_value).text.endsWith("in"))

        // setting_bar_start_color of each skin
        val dark = Color.parseColor("#37474F")
        val light = Color.parseColor("#78909C")
        tapUnit(settings, R.id.setting_sc_skin, 3f) // dark while dark is active
        assertEquals(dark, settings.window.statusBarColor)
        // The last segment loads the light skin. Tapping the first again shows the switch works in
        // both directions.
        tapUnit(settings, R.id.setting_sc_skin, -3f)
        assertEquals(light, settings.window.statusBarColor)
        tapUnit(settings, R.id.setting_sc_skin, 3f)
        assertEquals(dark, settings.window.statusBarColor)
    }

    @Test
    fun aboutShowsItsTextsAndItsLinksOpenTheBrowser() {
        val settings = launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.setting_tv_about).performClick()
        // About is built from the intent the tap queued, just as the settings screen was built
        // above.
        val about = launch(AboutActivity::class.java, shadowOf(settings).nextStartedActivity)
        // The version label is "V " followed by three dot-separated numbers, such as "V 1.4.2".
        assertTrue(about.text(R.id.about_tv_version_name).matches(Regex("V \\d+\\.\\d+\\.\\d+")))
        val tip = about.findViewById<TextView>(R.id.about_tv_agreement_tip)
        val spanned = tip.text as Spanned
        // Sorted by start offset, so the list follows the reading order of the text and pairs with
        // the expected labels.
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertEquals(listOf("Privacy Policy", "Terms of Use"), links.map { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() })

        val opened = links.map {
            it.onClick(tip)
            // Each click must start exactly one VIEW activity, and its data string is the link's
            // address.
            shadowOf(about).nextStartedActivity.also { i -> assertEquals(Intent.ACTION_VIEW, i.action) }.dataString
        }
        assertEquals(listOf("https://app-legal.example/privacy-policy", "https://app-legal.example/terms-of-service"), opened)
    }
}
