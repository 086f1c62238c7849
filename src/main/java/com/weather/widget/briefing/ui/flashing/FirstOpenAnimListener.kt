/*
 * Reacts to the end of an animation on a FirstOpenFragment by revealing its ok text view,
 * switching its loading text to the update-success string and attaching an OkClickListener built
 * with this listener. The start, repeat and cancel callbacks do nothing.
 */
package com.weather.widget.briefing.ui.flashing

import android.animation.Animator
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.weather.widget.briefing.R

// 动画执行完毕的回调
class FirstOpenAnimListener(val fragment: FirstOpenFragment) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {


    }

    override fun onAnimationEnd(animation: Animator) {
        // requireView throws if the fragment's view is already gone when the animation ends.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_ok)?.visibility = View.VISIBLE
        fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_loading)
            ?.setText(R.string.weather_update_success)
        fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_ok)
            ?.setOnClickListener(OkClickListener(this))
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
