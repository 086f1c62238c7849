/*
 * Holds one weather warning as mutable strings and answers questions about it: whether its grade
 * counts (R, O or Y), whether it has ended by its UTC end time, which colour word its grade shows,
 * and which icon and text resources its type maps to. Both resource lookups go through the warning
 * adapter from WeatherIconFactory.
 */
package com.weather.widget.briefing.core.weather.weatherdata

import com.weather.widget.briefing.core.weather.weatherdata.icon.WeatherIconFactory
import com.weather.widget.briefing.utils.Logs
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class WeatherWarning(
    var type: String = "",
    var grade: String = "",
    var number: Int = -999,
    var startTime: String = "",
    var endTime: String = "",
    var startTimeUTC: String = "",
    var endTimeUTC: String = "",
    var attr: String = "",
    var numberNWS: String = "",
    var content: String = "",
) {
    /**
     * True only for the exact grades "R", "O" and "Y". An empty grade or any other value gives
     * false.
     */
    fun isExit(): Boolean {
        return grade.isNotEmpty() && (grade == "R" || grade == "O" || grade == "Y")
    }

    val isExpired: Boolean
        get() {
            return try {
                // endTime is display text (12 or 24 hour form, the place's clock); the UTC end time
                // ("yyyy-MM-dd HH:mm:ss") is read instead. True when it can't be parsed or has passed.
                val parse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(endTimeUTC)
                // A null parse result also counts as expired. Otherwise the warning is expired
                // once its UTC end instant is before the device clock.
                parse == null || parse.time < System.currentTimeMillis()
            } catch (e: Exception) {
                Logs.d(this, "parse time fail", e)
                true
            }
        }

    fun showWarnLevel(): String {
        // The same three grades that isExit accepts get a colour name. Any other grade, including
        // the empty default, gives an empty string.
        return when (grade) {
            "Y" -> {
                "Yellow"
            }

            "O" -> {
                "Orange"
            }

            "R" -> {
                "Red"
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Each call asks WeatherIconFactory for an adapter and looks the type up there. Null means the
     * adapter has no drawable for it.
     */
    fun getWarnIconRes(): Int? {
        return WeatherIconFactory.createWarnIconAdapter().getIconRes(type)
    }

    fun getWarnDesRes(): Int? {
        return WeatherIconFactory.createWarnIconAdapter().getIconDesRes(type)
    }


    fun sameWith(weatherWarning: WeatherWarning?): Boolean {
        // A null argument gives false. The UTC times, attr, numberNWS and content are not
        // compared, so two warnings that differ only there count as the same.
        return null != weatherWarning && weatherWarning.grade == this.grade && weatherWarning.number == this.number
                && weatherWarning.type == this.type
                && weatherWarning.startTime == this.startTime && weatherWarning.endTime == this.endTime
    }
}
