/*
 * Blends the action bar and status bar color from a start to an end skin color as the page scrolls
 * through its first 56dp. Both colors are reread on every call, so a skin change shows on the next
 * scroll or on onResume, which replays the last stored offset.
 */
package com.weather.widget.briefing.ui.daily

import android.animation.ArgbEvaluator
import android.content.Context

import com.weather.widget.briefing.R
import com.weather.widget.briefing.ui.widget.MainActionBar
import com.weather.widget.briefing.utils.dp

import skin.support.content.res.SkinCompatResources

class DailyBarScrollAction constructor(
    private val context: Context,
    private val mainActionBar: MainActionBar?) {

    private val argbEvaluator = ArgbEvaluator()
    private val allDuration = 56f.dp

    private var startColor: Int = SkinCompatResources.getColor(context, R.color.bar_start_color)
    private var endColor: Int = SkinCompatResources.getColor(context, R.color.bar_end_color)

    private var mScrollY: Int = 0

    fun barBehavior(scrollY: Int) {
        this.mScrollY = scrollY

        startColor = SkinCompatResources.getColor(context, R.color.bar_start_color)
        endColor = SkinCompatResources.getColor(context, R.color.bar_end_color)

        // Past allDuration the color stays at the end color. For example, if allDuration is 112, a
        // scrollY of 56 gives fraction 0.5, a half blend, and 200 gives 1.
        val fraction: Float = if (scrollY > allDuration) {
            1.0f
        } else {
            scrollY / allDuration
        }

        val color = argbEvaluator.evaluate(fraction, startColor, endColor) as Int
        mainActionBar?.setBarColor(color)
        mainActionBar?.setStatusBarColor(color)
    }

    fun onResume() {
        barBehavior(mScrollY)
    }
}
