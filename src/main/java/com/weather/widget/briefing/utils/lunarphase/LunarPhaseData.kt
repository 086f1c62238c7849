/*
 * Holds the computed lunar phase values, with placeholder defaults, and maps a signed percent to a
 * localized phase name.
 */
package com.weather.widget.briefing.utils.lunarphase

import android.content.Context
import com.weather.widget.briefing.R

data class LunarPhaseData(
    val phaseText: String = "0%",
    val phasePercent: Double = 0.0,
    val nextNewMoonDate: String = "05/27",
    val nextFullMoonDate: String = "05/27",
    val newMoonGap: Int = 12,
    val fullMoonGap: Int = 12) {

    companion object {
        fun parsePhasePercent(context: Context, phasePercent: Double): String {
            // The value is truncated toward zero and takes the first matching branch, so -48 and
            // 48 count as crescents and -52 and 52 as quarters; 0 and anything beyond ±100 fall to
            // new moon.
            return context.getString(when (phasePercent.toInt()) {
                in -48..-1 -> R.string.waning_crescent
                in -52..-48 -> R.string.last_quarter
                in -99..-52, -100 -> R.string.waning_gibbous
                in 1..48 -> R.string.waxing_crescent
                in 48..52 -> R.string.first_quarter
                in 52..99 -> R.string.waxing_gibbous
                100 -> R.string.full_moon
                else -> R.string.new_moon
            })
        }
    }
}
