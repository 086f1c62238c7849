/*
 * Fades the home action bar and its status bar from startColor toward the skin's bar_end_color
 * over the first allDuration of scroll, and hides placeholderBar once the page has moved at all.
 * barBehavior does this on each scroll, and mScrollY keeps the last offset so onResume can repaint
 * with the current skin.
 */
package com.weather.widget.briefing.ui.home

import android.animation.ArgbEvaluator
import android.content.Context
import android.view.View

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ui.widget.MainActionBar
import com.weather.widget.briefing.utils.dp

import skin.support.content.res.SkinCompatResources

class HomeBarScrollAction(context: Context, private val homeBar: MainActionBar?, private val placeholderBar: MainActionBar?) {

    private val argbEvaluator = ArgbEvaluator()
    private val allDuration = 56f.dp //常规Bar的高度
    private var endColor = 0  //main模式的背景色渐变颜色
    private var startColor = 0 //hide模式的背景色
    private var mScrollY = 0

    fun barBehavior(scrollY: Int) {
        mScrollY = scrollY
        endColor = SkinCompatResources.getColor(AppContext.context, R.color.bar_end_color)
        // The fraction grows linearly and stops at 1: a scrollY of half allDuration blends halfway
        // to endColor, and any scrollY past allDuration gives endColor itself.
        var fraction = if (scrollY > allDuration) 1f else scrollY / allDuration
        var value = argbEvaluator.evaluate(fraction, startColor, endColor) as Int

        homeBar?.let {
            it.setBarColor(value)
            it.setStatusBarColor(value)
        }

        if (scrollY>0) {
            placeholderBar?.visibility =View.INVISIBLE
        } else {
            placeholderBar?.visibility =View.VISIBLE
        }
    }

    init {
        endColor = SkinCompatResources.getColor(context, R.color.bar_end_color)
    }

    fun onResume() { //刷新一遍，适应切肤
        barBehavior(mScrollY)
    }
}
