/*
 * Checks the rules the weather layer applies to data from the source: unit conversions, weekday
 * and time text for warnings and forecast days, fallback values for empty conditions, and mapping
 * weather codes to icons. Each test builds source objects directly, with mostly empty fields, so
 * no network is involved. The unit settings stay at whatever the test last set them to. Only
 * WEEK_FORMAT's zone is put back afterwards.
 */
package com.weather.widget.briefing.core.weather

import android.provider.Settings
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.source.original.Cc
import com.weather.widget.briefing.core.weather.source.original.Fcd
import com.weather.widget.briefing.core.weather.source.original.WEEK_FORMAT
import com.weather.widget.briefing.core.weather.source.original.Warning
import com.weather.widget.briefing.core.weather.source.original.dateTime2WeekTime
import com.weather.widget.briefing.core.weather.source.original.weatherCode2IconCode
import com.weather.widget.briefing.core.weather.weatherdata.icon.WeatherIconFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(LaunchApp.Runner::class)
class WeatherRulesTest {

    @Test
    fun convertsFromTheSourceUnits() {
        val units = WeatherUnitManager.createWeatherUnitManager()
        // temperature from degC, truncated
        units.setupTempUnit(WeatherUnitManager.TEMP_UNIT_F)
        // 21 degC times 1.8 plus 32 gives 69.8, which truncates to 69.
        assertEquals(69, units.parseTemp(21))
        units.setupTempUnit(WeatherUnitManager.TEMP_UNIT_C)
        assertEquals(21, units.parseTemp(21))
        // wind from m/s
        units.setupWindSpeedUnit(WeatherUnitManager.SPEED_UNIT_KPH)
        // From m/s: 10 times 3.6 gives 36.0 km/h, and for mph the result has two decimals (22.37).
        assertEquals("36.0", units.parseWindSpeed(10f))
        units.setupWindSpeedUnit(WeatherUnitManager.SPEED_UNIT_MPH)
        assertEquals("22.37", units.parseWindSpeed(10f))
        units.setupWindSpeedUnit(WeatherUnitManager.SPEED_UNIT_MPS)
        assertEquals("10.0", units.parseWindSpeed(10f))
        // pressure from hPa
        units.setupPres(WeatherUnitManager.PRES_UNIT_HPA)
        assertEquals("1013.0", units.parsePres(1013f))
        units.setupPres(WeatherUnitManager.PRES_UNIT_KPA)
        // 1013 hPa divided by ten gives 101.3 kPa, and the mmHg value keeps three decimals.
        assertEquals("101.3", units.parsePres(1013f))
        units.setupPres(WeatherUnitManager.PRES_UNIT_MMHG)
        assertEquals("759.815", units.parsePres(1013f))
        // distance from km, precipitation from mm, one decimal
        units.setupDistanceUnit(WeatherUnitManager.DISTANCE_UNIT_MILE)
        // 10 km is about 6.21 miles, which rounds to 6.2. Likewise 10 mm over 25.4 is about 0.39
        // in, which gives 0.4.
        assertEquals("6.2", units.parseDistance(10f))
        units.setupDistanceUnit(WeatherUnitManager.DISTANCE_UNIT_KM)
        assertEquals("10.0", units.parseDistance(10f))
        units.setupPrec(WeatherUnitManager.PREC_UNIT_IN)
        assertEquals("0.4", units.parsePrec(10f))
        units.setupPrec(WeatherUnitManager.PREC_UNIT_MM)
        assertEquals("2.5", units.parsePrec(2.5f))
    }

    @Test
    fun severeTitleReadsTheWarningTimesOfA24HourDevice() {
        // Even with the device set to 24-hour time, the expected text below keeps the 12-hour
        // clock with AM or PM.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, "24")
        // Only the start and end times are filled in; every other field is empty or zero.
        val warning = Warning("", "2026-12-13 06:00:00", "", "2026-12-14 18:00:00", "", "", 0, "", "", "").converterWeatherWarning()
        assertEquals("Sun 06:00 AM", warning.startTime.dateTime2WeekTime())
        // A time at 18:00 shows as 06:00 PM, with a leading zero.
        assertEquals("Mon 06:00 PM", warning.endTime.dateTime2WeekTime())
    }

    @Test
    fun forecastDayIsNamedForItsOwnDateWestOfUtc() {
        val zone = WEEK_FORMAT.timeZone
        // a device in Los Angeles: the shared weekday format took its zone when the app started
        WEEK_FORMAT.timeZone = TimeZone.getTimeZone("America/Los_Angeles")
        try {
            // The argument is nine hours in milliseconds. The expected Sun shows the weekday
            // follows the date string, even with the format's zone behind UTC.
            val day = Fcd("", "", "2026-12-13", 0, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "").converterDay(9 * 3_600_000L)
            assertEquals("Sun", day.dayCode)
        } finally {
            // WEEK_FORMAT is shared by the whole process, so its zone goes back even when the
            // assertion fails.
            WEEK_FORMAT.timeZone = zone
        }
    }

    @Test
    fun currentConditionsWithoutValuesFallBack() {
        // Every numeric field is empty or zero apart from the weather code.
        val now = Cc("", "", "", 0, "", "", "", "", "d0", "", "", "", "", 0, "", "", "", "", "").converterWeatherData()
        // With no values, temperature falls back to -999 as an Int and dew point to -999 as a
        // Float.
        assertEquals(-999, now.temperature)
        assertEquals(-999f, now.dewPoint)
    }

    @Test
    fun mapsWeatherCodesToIcons() {
        val icons = WeatherIconFactory.createWeatherIconAdapter()
        // icon() keeps the second getIconRes flag at true and varies only the code and light.
        fun icon(code: String, light: Boolean) = icons.getIconRes(weatherCode2IconCode(code), true, light)
        assertEquals(R.drawable.wic_clear_d, icon("d0", true))
        assertEquals(R.drawable.wic_clear_n, icon("n0", false))
        assertEquals(R.drawable.wic_cloudy_n, icon("n100", false))
        // A code with no mapping, and an empty code, both give the unknown icon.
        assertEquals(R.drawable.wic_unkown, icon("d123", true))
        assertEquals(R.drawable.wic_unkown, icon("", true))
    }
}
