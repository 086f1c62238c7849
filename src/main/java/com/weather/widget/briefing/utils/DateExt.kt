/*
 * Formats a date as year-month-day with dashes, returning null for null.
 */
package com.weather.widget.briefing.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date?.formatByYMD(): String? =
    this?.let {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this)
    }
