/*
 * Inflates the current-conditions layout into itself and fills it from one CityWeather through
 * updateUi. updateUi reads an hour offset once and passes it to every per-hour lookup, so the
 * animation, temperature, description and feels-like value all describe the same hour. The warning
 * row is shown or hidden on each call, and taps on it go to warnClickListener. Nothing is drawn
 * from data until updateUi runs.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.ui.home.adapter.IWeatherInfoAnimAdapter
import com.weather.widget.briefing.ui.home.adapter.WeatherInfoAnimAdapterCreater
import com.weather.widget.briefing.ui.widget.MainActionBar

class CurrentInfoVIew constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    val homePlaceholderBar: MainActionBar

    private val tvTemp: AppCompatTextView
    private val tvDes: AppCompatTextView
    private val tvRegion: AppCompatTextView
    private val tvFeelsLike: AppCompatTextView
    private val ivDes: LottieAnimationView
    private val tvUpdateTime: AppCompatTextView
    private val vWarn: View
    private val tvWarn: AppCompatTextView
    var warnClickListener: (() -> Unit)? = null
    /**
     * Created once per view and reused on every updateUi call to load the animation that matches a
     * weather code into ivDes.
     */
    private val animAdapter: IWeatherInfoAnimAdapter = WeatherInfoAnimAdapterCreater.createAnimAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_current, this)

        homePlaceholderBar = findViewById(R.id.homePlaceholderBar)

        tvTemp = findViewById(R.id.fragment_home_tv_temp)
        tvDes = findViewById(R.id.fragment_home_tv_des)
        tvRegion = findViewById(R.id.fragment_home_tv_temp_region)
        tvFeelsLike = findViewById(R.id.fragment_home_tv_feel_like)
        ivDes = findViewById(R.id.fragment_home_iv_des)
        tvUpdateTime = findViewById(R.id.fragment_home_tv_update_time)
        vWarn = findViewById(R.id.fragment_home_v_warn)
        tvWarn = findViewById(R.id.fragment_home_tv_warn)
    }


    fun updateUi(cityWeather: CityWeather?) {
        // With no data the offset is 0, and every lookup below falls back to its own default.
        val hourOffset = cityWeather?.weatherData?.getHourOffset() ?: 0L

        // Stops and clears whatever the previous call was playing before a new animation is
        // installed, and sets it to loop without end.
        ivDes.let {
            it.setRenderMode(RenderMode.HARDWARE)
            it.repeatCount = LottieDrawable.INFINITE
            it.cancelAnimation()
            it.clearAnimation()
        }
        //天气动画
        animAdapter.installAnim(
            ivDes,
            cityWeather?.weatherData?.getWeatherCodeByHourOffset(hourOffset) ?: 1,
            true,
            cityWeather?.weatherData?.getWeatherIsLight(hourOffset) ?: true
        )
        // Playback starts only after installAnim has loaded the new animation. Without data,
        // weather code 1 and the light flag true are used.
        ivDes.playAnimation()
        tvTemp.text = cityWeather?.weatherData?.getTempByHourOffset(hourOffset)
        tvDes.text = cityWeather?.weatherData?.getWeatherTextByHourOffset(hourOffset)
        // Builds the label, two spaces, then the value. With no value the text is the label
        // followed by the two spaces.
        tvFeelsLike.text = StringBuilder().run {
            append(context.resources.getText(R.string.feel_like))
            append("  ")
            append(cityWeather?.weatherData?.getFeelTempByHourOffset(hourOffset) ?: "")
        }.toString()
        // Only the first day of the forecast supplies the high/low pair, e.g. "28/19"; with an
        // empty list the text is cleared.
        if (!cityWeather?.weatherData?.dayForecast.isNullOrEmpty()) {
            // The isNullOrEmpty check above ensures weatherData is non-null here.
            val day = cityWeather?.weatherData!!.dayForecast[0]
            tvRegion.text = day.showHighTemp() + "/" + day.showLowTemp()
        } else {
            tvRegion.text = ""
        }

        tvUpdateTime.text = StringBuilder().run {
            append(context.resources.getText(R.string.updated))
            append("  ")
            append(cityWeather?.weatherData?.showUpdateTime() ?: "")
        }.toString()

        // The row is visible only when isExit returns true. A null warning hides it.
        if (cityWeather?.weatherData?.weatherWarning?.isExit() == true) {
            showWarn()
        } else {
            hideWarn()
        }

        // setCompoundDrawables draws nothing unless each drawable has bounds, so both are sized to
        // their minimum width and height. When the icon resource is null, the drawables from an
        // earlier call stay in place.
        cityWeather?.weatherData?.weatherWarning?.getWarnIconRes()?.let { resId ->
            tvWarn.setCompoundDrawables(
                resources.getDrawable(resId, null).apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                },
                null,
                resources.getDrawable(R.drawable.icon_right_arrow_white, null)
                    .apply { setBounds(0, 0, minimumWidth, minimumHeight) },
                null
            )
        }

        // A null description resource leaves the text from an earlier call unchanged.
        cityWeather?.weatherData?.weatherWarning?.getWarnDesRes()?.let { resId ->
            tvWarn.setText(resId)
        }

        // The listener is read at tap time, so setting warnClickListener after this call still
        // takes effect.
        tvWarn.setOnClickListener {
            warnClickListener?.invoke()
        }
    }

    private fun showWarn() {
        vWarn.visibility = View.VISIBLE
        tvWarn.visibility = View.VISIBLE
    }

    private fun hideWarn() {
        // GONE, unlike INVISIBLE, frees the space these views took in the layout.
        vWarn.visibility = View.GONE
        tvWarn.visibility = View.GONE
    }
}
