/*
 * Turns one warning record into the app's WeatherWarning model. converterWeatherWarning copies
 * each field across and sends only the two local times through getFormatTime, which rebuilds them
 * for display. The UTC times are copied unchanged.
 */
package com.weather.widget.briefing.core.weather.source.original

import android.text.format.DateFormat
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.weather.weatherdata.WeatherWarning
import com.weather.widget.briefing.utils.Logs
import java.text.ParseException
import java.util.Locale

data class Warning(
    val attr: String,
    val dtfrom: String,
    val dtfromu: String,
    val dtuntil: String,
    val dtuntilu: String,
    val f0: String,
    val f1: Int,
    val fs0: String,
    val nws: String,
    val text: String,
) {

    /**
     * Builds a new WeatherWarning on each call. If a local time cannot be parsed, its field is an
     * empty string rather than an error.
     */
    fun converterWeatherWarning(): WeatherWarning {
        val weatherWarning = WeatherWarning()
        weatherWarning.type = f0
        weatherWarning.grade = fs0
        weatherWarning.number = f1
        weatherWarning.startTime = getFormatTime(dtfrom)
        weatherWarning.endTime = getFormatTime(dtuntil)
        weatherWarning.startTimeUTC = dtfromu
        weatherWarning.endTimeUTC = dtuntilu
        weatherWarning.attr = attr
        weatherWarning.numberNWS = nws
        weatherWarning.content = text
        return weatherWarning
    }

    /**
     * Returns "" when the input is empty, when parsing throws ParseException or when parse returns
     * null. Otherwise it returns text with a leading space. For 5 March 2024 at 14:30 this is "
     * 5/3/2024 14:30" on a 24-hour device, or " 5/3/2024 02:30 PM" otherwise.
     */
    private fun getFormatTime(time: String): String {
        if (time.isEmpty()) {
            return ""
        }
        try {
            val date = DATA_TIME_S_FORMAT.parse(time)
            if (date != null) {
                val dayOfMonth = date.date
                // Date.month counts from zero, so March arrives as 2. Day and month are not
                // zero-padded.
                val month = date.month + 1
                val y = String.format("%tY", date)
                var result = " $dayOfMonth/$month/$y "
                result += if (DateFormat.is24HourFormat(AppContext.context)) {
                    String.format("%tR", date)
                } else {
                    // Only the AM/PM marker is forced to English and upper-cased. The other parts
                    // use the default locale.
                    String.format("%tI", date) + ':' + String.format("%tM", date) + ' ' + String.format(
                        Locale.ENGLISH, "%tp", date).uppercase()
                }
                return result
            }
        } catch (e: ParseException) {
            Logs.w(this, "parse data time error", e)
        }
        return ""
    }

}
