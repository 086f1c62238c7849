/*
 * Contract for loading a weather animation into a Lottie view for a given weather code.
 */
package com.weather.widget.briefing.ui.home.adapter

import com.airbnb.lottie.LottieAnimationView

interface IWeatherInfoAnimAdapter {
    fun installAnim(ivDes: LottieAnimationView, weatherCode: Int, hasLight: Boolean, isLight: Boolean)
}
