/*
 * Shows one row per day, each with a collapsible panel of extra details that opens or closes by
 * animating its height between zero and a shared measured height. Open or closed flags live in
 * itemShowState, indexed like mData and kept across updateAll calls; the first non-empty load
 * opens only row 0. The first bound panel that lays out with a non-zero height records it in
 * itemHeight, which later binds and the animation use. A tap flips the row's flag, animates toward
 * the new state and reports it.
 */
package com.weather.widget.briefing.ui.daily

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.weatherdata.Day
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import com.weather.widget.briefing.statistical.StatisticalWrapper

import skin.support.content.res.SkinCompatResources

class DailyDetailAdapter : RecyclerView.Adapter<DailyDetailAdapter.DailyDetailView>() {

    private val mData = arrayListOf<Day>()

    /**
     * Replaces the rows and grows itemShowState so every position has a flag; a null or empty list
     * leaves no rows but keeps the existing flags. Example: with 3 flags stored and 5 new days,
     * indices 3 and 4 are added as closed; with 7 stored and 5 new days, the extra 2 flags stay
     * unused.
     */
    fun updateAll(newData: List<Day>?) {
        mData.clear()
        if (!newData.isNullOrEmpty())
            mData.addAll(newData)

        if (itemShowState.size > 0) {
            if (mData.size > itemShowState.size) {
                for (i in mData.indices) {
                    if (i >= itemShowState.size) {
                        itemShowState.add(false)
                    }
                }
            }
        } else {
            // Reached while no flags exist, which is the first non-empty load: row 0 starts open
            // and the rest closed. An empty load adds nothing, so this branch runs again next
            // time.
            for (i in mData.indices) {
                if (i == 0) {
                    itemShowState.add(true)
                } else {
                    itemShowState.add(false)
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * One open flag per position; it only grows, so it may be longer than mData.
     */
    private val itemShowState = arrayListOf<Boolean>()
    /**
     * Full height of the detail panel in pixels; it stays 0 until a bound panel reports a non-zero
     * height.
     */
    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyDetailView {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.fragment_daily_detail_item, parent, false)
        return DailyDetailView(view)
    }

    override fun onBindViewHolder(holder: DailyDetailView, position: Int) {
        val day = mData[position]
        holder.itemView.alpha = if (day.isOld()) 0.5f else 1f
        holder.tvDate.text = day.showToday()
        holder.tvTemp.text = "${day.showHighTemp()}/${day.showLowTemp()}"
        holder.ivWeather.setImageResource(day.getWeatherIconRes())
        holder.tvPrec.text = "${day.probabilityOfPrecipitation}%"
        holder.tvWind.text = day.showWindInfo()
        val clMoreContainer = holder.clMoreContainer
        // While no height is known, row 0's panel is left visible at its layout height so it can
        // be measured. In every other case, height and visibility come from the flag.
        if (itemHeight == 0 && position == 0) {
            clMoreContainer.visibility = View.VISIBLE
        } else {
            val layoutParams = clMoreContainer.layoutParams
            layoutParams.height = if (itemShowState[position]) itemHeight else 0
            clMoreContainer.layoutParams = layoutParams
            clMoreContainer.visibility = if (itemShowState[position]) View.VISIBLE else View.GONE
        }
        // The arrow points at 180 degrees when open, which matches the end rotation that doAnim
        // sets.
        holder.ivShowMore.rotation = if (itemShowState[position]) 180f else 0f

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                itemShowState[position] = !itemShowState[position]
                // Direction comes from the new flag, so a second tap during the animation reverses it.
                doAnim(holder.clMoreContainer, holder.ivShowMore, itemShowState[position])
                StatisticalWrapper.moreClick(false, itemShowState[position])
            }
        })

        holder.tvPrecipitationValue.text = day.showPrecipitation()
        holder.tvPressureValue.text = day.showPressure()
        holder.tvHumidityValue.text = "${day.humidityAvg}%"
        // NULL_VALUE marks a missing UV index, which is shown as the unknown string instead of a
        // number.
        holder.tvUvIndexValue.text = if (day.uvIndex == WeatherData.NULL_VALUE) holder.itemView.resources.getString(R.string.unknown_down_case) else "${day.uvIndex}"

        // A chance of 40% or more gets the rain color and the sure-rain icon; below that, the row
        // gets white text and the plain icon. Both branches set both values, so a recycled view
        // keeps neither from its last row.
        if (day.probabilityOfPrecipitation >= 40f) {
            holder.tvPrec.setTextColor(SkinCompatResources.getColor(AppContext.context, R.color.color_rain_day))
            holder.ivRain.setImageDrawable(
                    SkinCompatResources.getDrawable(AppContext.mAppContext.applicationContext, R.drawable.ic_rain_new_probability_ensure)
            )
        } else {
            holder.tvPrec.setTextColor(SkinCompatResources.getColor(AppContext.context, R.color.white))
            holder.ivRain.setImageDrawable(
                    SkinCompatResources.getDrawable(AppContext.mAppContext.applicationContext, R.drawable.ic_rain_new_probability)
            )
        }

        // The height is read after layout through post. A zero height, from a gone or not yet laid
        // out panel, is ignored so a later bind can try again.
        if (itemHeight == 0) {
            holder.clMoreContainer.post {
                if (holder.clMoreContainer.height != 0) {
                    itemHeight = holder.clMoreContainer.height
                }
            }
        }
    }

    /**
     * Animates the panel height between 0 and itemHeight, and the arrow between 0 and 180 degrees,
     * over 300ms; ifShow picks the direction. Opening first sets height 0 and makes the panel
     * visible, and closing hides it at the end. Example: with itemHeight 200, at value 0.25
     * opening gives height 50 and 45 degrees, while closing gives 150 and 135.
     */
    private fun doAnim(target: ViewGroup, arrow: ImageView, ifShow: Boolean) {
        val valueAnim = ValueAnimator.ofFloat(0f, 1f)
        valueAnim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            if (ifShow) {
                val layoutParams = target.layoutParams
                layoutParams.height = (value * itemHeight).toInt()
                target.layoutParams = layoutParams
                arrow.rotation = value * 180f
            } else {
                val layoutParams = target.layoutParams
                layoutParams.height = (itemHeight * (1 - value)).toInt()
                target.layoutParams = layoutParams
                arrow.rotation = (1 - value) * 180f
            }
        }
        valueAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                if (!ifShow) {
                    target.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator) {
                if (ifShow) {
                    val layoutParams = target.layoutParams
                    layoutParams.height = 0
                    target.layoutParams = layoutParams
                    target.visibility = View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
        })
        valueAnim.duration = 300
        // A panel still moving is stopped first, so the end of that move cannot undo this one.
        (target.tag as? Animator)?.cancel()
        // The animator is kept in the view's tag so that the next call on this panel can find it
        // and cancel it.
        target.tag = valueAnim
        valueAnim.start()
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Looks up each child view once per holder, so binding makes no findViewById calls.
     */
    class DailyDetailView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById(R.id.fragment_daily_detail_tv_date)
        val tvTemp: TextView = itemView.findViewById(R.id.fragment_daily_detail_tv_temp)
        val ivWeather: ImageView = itemView.findViewById(R.id.fragment_daily_detail_iv_weather)
        val tvPrec: TextView = itemView.findViewById(R.id.hourly_detail_item_tv_prec)
        val tvWind: TextView = itemView.findViewById(R.id.hourly_detail_item_tv_wind)
        val ivShowMore: ImageView = itemView.findViewById(R.id.daily_detail_item_iv_show_more)
        val clMoreContainer: ConstraintLayout = itemView.findViewById(R.id.daily_detail_item_cl_more_info_container)
        val tvPrecipitationValue: TextView = itemView.findViewById(R.id.daily_detail_item_tv_precipitation_value)
        val tvPressureValue: TextView = itemView.findViewById(R.id.daily_detail_item_tv_pressure_value)
        val tvHumidityValue: TextView = itemView.findViewById(R.id.daily_detail_item_tv_humidity_value)
        val tvUvIndexValue: TextView = itemView.findViewById(R.id.daily_detail_item_tv_uvIndex_value)
        val ivRain: ImageView = itemView.findViewById(R.id.fragment_daily_detail_iv_rain)
    }
}
