/*
 * Blends the settings title bar and the status bar from a start colour to an end colour as the
 * page scrolls, using the scrollY values that SettingActivity passes in.
 */
package com.weather.widget.briefing.ui.settings

import android.animation.ArgbEvaluator
import android.app.Activity
import android.view.View

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.dp
import com.weather.widget.briefing.utils.StatusUtil

import skin.support.content.res.SkinCompatResources

class SettingBarScrollAction(private val context: Activity, private val homeBar: View?) {
    private val argbEvaluator = ArgbEvaluator()
    private val allDuration = 56f.dp
    private var startColor=
        SkinCompatResources.getColor(AppContext.context,R.color.setting_bar_start_color)
    private var endColor=
        SkinCompatResources.getColor(AppContext.context,R.color.setting_bar_end_color)

    fun barBehavior(scrollY: Int) {

        // Both colours are read again on each call, so a skin switched while the screen is open
        // takes effect on the next scroll event.
        startColor=
            SkinCompatResources.getColor(AppContext.context,R.color.setting_bar_start_color)
        endColor=
            SkinCompatResources.getColor(AppContext.context,R.color.setting_bar_end_color)

        // blend from start to end colour over the first allDuration pixels of scrolling
        val duration = if (scrollY > allDuration) 1f else scrollY / allDuration

        (argbEvaluator.evaluate(duration, startColor, endColor) as Int).let { color ->
            homeBar?.setBackgroundColor(color)
            // The status bar gets the same blended colour as the title bar, so the two stay in
            // step.
            StatusUtil.setUseStatusBarColor(context, color)
        }
    }
}
