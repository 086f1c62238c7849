/*
 * Maps a weather code to a Lottie animation file and the asset folder that holds its images, then
 * loads both into the given view. isLight picks the day or night variant for the clear group. The
 * cloudy group uses a neutral variant when hasLight is false and a day or night one otherwise.
 */
package com.weather.widget.briefing.ui.home.adapter

import com.airbnb.lottie.LottieAnimationView

class WeatherInfoAnimAdapterDefault : IWeatherInfoAnimAdapter {
    override fun installAnim(
        ivDes: LottieAnimationView,
        weatherCode: Int,
        hasLight: Boolean,
        isLight: Boolean
    ) {
        // Codes that match no branch (e.g. 30 hot, 31 cold) keep both strings empty, and then the
        // view is cleared instead of loading an animation.
        var imgPath = ""
        var anim = ""
        when (weatherCode) {
            // The clear group ignores hasLight: with hasLight false and isLight false, the night
            // files are used.
            1, 33 -> {
                if (isLight) {
                    imgPath = "clear_d_imgs"
                    anim = "clear_d.json"
                } else {
                    imgPath = "clear_n_imgs"
                    anim = "clear_n.json"
                }
            }
            2, 34,
            3, 35,
            4, 36,
            6, 38,
            7, 8
                -> {
                if (!hasLight) {
                    imgPath = "cloudy_imgs"
                    anim = "cloudy.json"
                } else {
                    if (isLight) {
                        imgPath = "cloudy_d_imgs"
                        anim = "cloudy_d.json"
                    } else {
                        imgPath = "cloudy_n_imgs"
                        anim = "cloudy_n.json"
                    }
                }
            }
            5,
            11,
            37
            -> {
                // No image folder is assigned here, so imgPath keeps its initial value when it is
                // passed to imageAssetsFolder. The wind branch below does the same.
                anim = "fog_mist.json"
            }
            12 -> {
                imgPath = "rain_imgs"
                anim = "rain.json"
            }
            13,
            14,
            15,
            18,
            39,
            40,
            41,
            42
                -> {
                imgPath = "rain_big_imgs"
                anim = "rain_big.json"
            }
            16,
            17
                -> {
                imgPath = "thunder_imgs"
                anim = "thunder.json"
            }
            19,
            20,
            21,
            22,
            23,
            43,
            44
                -> {
                imgPath = "snow_imgs"
                anim = "snow.json"
            }
            24,
            25
                -> {
                imgPath = "hail_imgs"
                anim = "hail.json"
            }
            26,
            29
                -> {
                imgPath = "sleet_imgs"
                anim = "sleet.json"
            }
            32 -> {
                anim = "wind.json"
            }
        }
        // The folder is set before setAnimation so that the animation's images are looked up in
        // the matching folder.
        ivDes.imageAssetsFolder = imgPath
        // Clearing the drawable keeps the previous code's animation from staying on screen when
        // the new code has no entry.
        if (anim.isEmpty()) ivDes.setImageDrawable(null) else ivDes.setAnimation(anim)
    }
}
