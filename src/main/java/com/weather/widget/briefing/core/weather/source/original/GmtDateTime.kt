/*
 * Parses forecast date strings into epoch millis and reformats dates as weekday text. Parsing
 * subtracts both the location's GMT offset and the device's raw offset. The SimpleDateFormat
 * instances are shared and mutable. format2GmtMills switches its format to GMT, and date2Week
 * copies DATA_FORMAT's zone onto WEEK_FORMAT, so weekday output depends on whether a date was
 * parsed first.
 */
package com.weather.widget.briefing.core.weather.source.original

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

val DATA_TIME_T_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)

val DATE_TIME_T_FORMAT = SimpleDateFormat(" dd/MM/yyyy HH:mm", Locale.US)

val DATE_TIME_G_T_FORMAT = SimpleDateFormat(" dd/MM/yyyy hh:mm aa", Locale.US)

val WEEK_TIME_T_FORMAT = SimpleDateFormat("EEE hh:mm aa", Locale.US)

val DATA_TIME_S_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

val DATA_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)

val WEEK_FORMAT = SimpleDateFormat("EEE", Locale.US)

fun String.dateTime2GmtMills(gmtOffsetMills: Long): Long {
    // An empty string, or one that fails to parse, gives 0.
    return if (isEmpty()) 0L else format2GmtMills(this, DATA_TIME_T_FORMAT, gmtOffsetMills)
}

fun String.date2GmtMills(gmtOffsetMills: Long): Long {
    return if (isEmpty()) 0L else format2GmtMills(this, DATA_FORMAT, gmtOffsetMills)
}

fun String.date2Week(): String {
    val date = DATA_FORMAT.parse(this)
    WEEK_FORMAT.timeZone = DATA_FORMAT.timeZone
    return if (date != null) WEEK_FORMAT.format(date) else ""
}

fun Long.computeMills(offsetMills: Long): Long {
    val defaultOffsetMills = TimeZone.getDefault().rawOffset
    // The offsetMills terms cancel, so this only adds the device raw offset back. That leaves the
    // parsed time minus the location offset.
    return this + offsetMills + defaultOffsetMills - offsetMills
}

fun String.dateTime2WeekTime(): String = try {
    // Warning.kt writes " d/M/yyyy hh:mm AM" (12-hour device) or " d/M/yyyy HH:mm" (24-hour).
    val date = DATE_TIME_G_T_FORMAT.parse(this, ParsePosition(0)) ?: DATE_TIME_T_FORMAT.parse(this)
    if (date != null) WEEK_TIME_T_FORMAT.format(date) else ""
} catch (e: Exception) {
    this
}

private fun format2GmtMills(dateString: String, format: SimpleDateFormat, gmtOffsetMills: Long): Long {
    return try {
        format.timeZone = TimeZone.getTimeZone("GMT")
        val date = format.parse(dateString)
        if (date != null)
            // Reading the text as GMT and then subtracting both offsets gives, for offset 7200000
            // and raw 3600000, parsed time minus 10800000.
            date.time - gmtOffsetMills - TimeZone.getDefault().rawOffset
        else
            0L
    } catch (e: Exception) {
        0L
    }
}

fun Long.computeLocalMills(offsetMills: Long) = this + offsetMills
