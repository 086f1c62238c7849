/*
 * Blends the colour of the main action bar and the status bar from a start skin colour to an end
 * skin colour as content scrolls, reaching the end colour after 56f.dp of scroll.
 */
package com.weather.widget.briefing.ui.hourly

import android.animation.ArgbEvaluator
import android.content.Context

import com.weather.widget.briefing.R
import com.weather.widget.briefing.ui.widget.MainActionBar
import com.weather.widget.briefing.utils.dp

import skin.support.content.res.SkinCompatResources

class HourlyBarScrollAction(private val context: Context, private val mainActionBar: MainActionBar?) {
    private val argbEvaluator = ArgbEvaluator()
    private val allDuration = 56f.dp
    private var startColor = SkinCompatResources.getColor(context, R.color.bar_start_color)
    private var endColor = SkinCompatResources.getColor(context, R.color.bar_end_color)

    /**
     * The colours are re-read on every call so a skin switch takes effect. The fraction is scrollY
     * over allDuration, capped at 1; for example, a scroll of half of allDuration gives 0.5,
     * halfway between the two colours.
     */
    fun barBehavior(scrollY: Int) {
        startColor = SkinCompatResources.getColor(context, R.color.bar_start_color)
        endColor = SkinCompatResources.getColor(context, R.color.bar_end_color)
        val fraction = if ((scrollY > allDuration)) 1f else (scrollY.toFloat() / allDuration)
        val newColor = argbEvaluator.evaluate(fraction, startColor, endColor) as Int
        mainActionBar?.setBarColor(newColor)
        mainActionBar?.setStatusBarColor(newColor)
    }
}
