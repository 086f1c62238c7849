/*
 * A no-argument callback for the start-ad flow: it flags the fragment's last ad as shown, then 800
 * ms later hides the first-open screen's views and makes the end background a tap target that
 * leaves for the main screen. The delay is posted on the start text view, so it is tied to that
 * view's handler.
 */
package com.weather.widget.briefing.ui.flashing

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.ui.MainActivity

class StartAdShowingAction(private val fragment: FirstOpenFragment) : Function0<Unit> {
    override fun invoke() {
        // The flag is set before the delayed work, so it is true even if the view later
        // disappears.
        fragment.lastAdHasShowed = true
        // If the start text view is not found, nothing is posted and the views stay as they are.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_start)
            ?.postDelayed({
                // The fragment's view may be gone by then (the screen closed with the ad).
                if (fragment.view == null) return@postDelayed
                // Each lookup uses ?. so a missing view id is skipped rather than crashing.
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_start)
                    ?.visibility = View.GONE
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_agreement)
                    ?.visibility =
                    View.GONE
                fragment.requireView().findViewById<View>(R.id.flashing_v_color_bg)?.visibility =
                    View.GONE
                fragment.requireView()
                    .findViewById<LottieAnimationView>(R.id.flashing_lav_locating)?.visibility =
                    View.GONE
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_loading)
                    ?.visibility =
                    View.GONE
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_ok)
                    ?.visibility =
                    View.GONE
                fragment.requireView().findViewById<RecyclerView>(R.id.flashing_rv_city_anim)
                    ?.visibility =
                    View.GONE
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_locating)
                    ?.visibility =
                    View.GONE
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_done)
                    ?.visibility =
                    View.GONE
                fragment.requireView().findViewById<NestedScrollView>(R.id.flashing_nsv_locate)
                    ?.visibility =
                    View.GONE

                // There is no ?. here: the end background must exist in the layout, or this
                // throws.
                fragment.requireView().findViewById<ImageView>(R.id.flashing_end_bg)
                    .setOnClickListener {
                        // 执行自动后台任务
                        WeatherManagerFactory.createWeatherManagerFactory().startAutoWork()

                        // Opens the main screen, then finishes the hosting activity so this flow
                        // is not returned to on back.
                        MainActivity.start(fragment.requireContext())
                        fragment.requireActivity().finish()
                    }
            }, 800L)
    }
}
