/*
 * Shows today's moon phase plus images and dates for the next full moon and new moon. updateUi
 * builds a fresh MoonPhaseDrawable for each image on every call. A null LunarPhaseData leaves
 * every view as it was.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.lunarphase.LunarPhaseData
import kotlin.math.abs

class MoonInfoView constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val ivMoonToday: ImageView
    private val ivMoonFull: ImageView
    private val ivMoonNew: ImageView
    private val tvMoonTodayDes: TextView
    private val tvMoonFull: TextView
    private val tvMoonNew: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_moon, this)

        ivMoonToday = findViewById(R.id.fragment_home_iv_moon_today)
        ivMoonFull = findViewById(R.id.fragment_home_iv_moon_full)
        ivMoonNew = findViewById(R.id.fragment_home_iv_moon_new)

        tvMoonTodayDes = findViewById(R.id.fragment_home_tv_moon_today_des)
        tvMoonFull = findViewById(R.id.fragment_home_tv_moon_full)
        tvMoonNew = findViewById(R.id.fragment_home_tv_moon_new)
    }


    fun updateUi(phaseData: LunarPhaseData?) {
        phaseData?.let {
            ivMoonToday.setImageDrawable(
                MoonPhaseDrawable(ivMoonToday).apply {
                    // Values above 100 in magnitude are read as hundredths of a percent and others
                    // as a percent, giving a fraction in both cases: 5000 becomes 0.5, and 50
                    // becomes 0.5.
                    updatePhase(it.phasePercent.toFloat() / if (abs(it.phasePercent) > 100) 10000f else 100f)
                }
            )
            // Applies the same scaling but keeps a percent scale, so 5000 becomes 50 and 50 stays
            // 50.
            tvMoonTodayDes.text = LunarPhaseData.parsePhasePercent(
                context,
                if (abs(it.phasePercent) > 100) it.phasePercent / 100f else it.phasePercent
            )
            ivMoonFull.setImageDrawable(
                MoonPhaseDrawable(ivMoonFull).apply {
                    // The full-moon image is always drawn at phase 1 and the new-moon image at
                    // phase 0. Only the dates beside them come from the data.
                    updatePhase(1f)
                }
            )
            tvMoonFull.text = it.nextFullMoonDate
            ivMoonNew.setImageDrawable(
                MoonPhaseDrawable(ivMoonNew).apply { updatePhase(0f) }
            )
            tvMoonNew.text = it.nextNewMoonDate
        }
    }
}
