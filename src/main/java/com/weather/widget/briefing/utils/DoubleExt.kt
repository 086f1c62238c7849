package com.weather.widget.briefing.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Rounds to one decimal using HALF_EVEN, e.g. 2.25 gives 2.2 and 2.35 gives 2.4.
 */
fun Double.keepOnePoint(): Double =
    try {
        // Fixed symbols so the formatted text always parses back with a '.' separator
        val decimalFormat = DecimalFormat("0.0 ", DecimalFormatSymbols(Locale.US))
        decimalFormat.format(this).toDouble()
    } catch (e: Exception) {
        // On a parse failure the value is returned unrounded.
        Logs.d("DoubleExt", "keepOnePoint", e)
        this
    }
