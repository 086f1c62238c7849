/*
 * Lists hourly forecast rows in a RecyclerView, where each row can expand to show precipitation,
 * pressure, humidity and UV values. updateAll replaces the hours and extends the per-row expanded
 * flags; onBindViewHolder fills a row and applies its flag; a row click flips the flag and calls
 * doAnim to grow or shrink the extra panel. The panel's full height is not known up front: it is
 * measured once from the first bound panel after layout and stored in itemHeight, which both
 * binding and the animation use.
 */
package com.weather.widget.briefing.ui.hourly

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
import com.weather.widget.briefing.core.weather.weatherdata.Hour
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import com.weather.widget.briefing.statistical.StatisticalWrapper

import skin.support.content.res.SkinCompatResources

class HourlyDetailAdapter : RecyclerView.Adapter<HourlyDetailAdapter.HourlyDetailView>() {

    private val mData = mutableListOf<Hour>()

    /**
     * Holds the expanded flag for each position; it survives updateAll and only ever grows, so
     * rows keep their state across refreshes.
     */
    private val itemShowState = mutableListOf<Boolean>()

    /**
     * Measured height of an expanded panel in pixels; it stays 0 until the first measurement in
     * onBindViewHolder succeeds.
     */
    private var itemHeight = 0

    fun updateAll(newData: List<Hour>?) {
        mData.clear()
        newData?.let { if (it.isNotEmpty()) mData.addAll(it) }
        // Existing flags are kept and only the new tail gets false; for example, 24 flags and 48
        // new hours add 24 false entries, while a shorter list leaves the extra flags in place.
        if (itemShowState.size > 0) {
            if (mData.size > itemShowState.size) {
                mData.forEachIndexed { index, _ ->
                    if (index >= itemShowState.size) itemShowState.add(false)
                }
            }
        } else {
            // With no flags yet, the first hour starts expanded; an empty or null list adds
            // nothing, so the next non-empty list gets this treatment.
            mData.forEachIndexed { index, _ -> if (index == 0) itemShowState.add(true) else itemShowState.add(false) }
        }
        notifyDataSetChanged()
    }

    class HourlyDetailView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime = itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_time)
        val ivWeather = itemView.findViewById<ImageView>(R.id.hourly_detail_item_iv_weather)
        val tvTemp = itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_temp)
        val tvPrec = itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_prec)
        val tvWind = itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_wind)
        val ivShowMore = itemView.findViewById<ImageView>(R.id.hourly_detail_item_iv_show_more)
        val clMoreContainer =
            itemView.findViewById<ConstraintLayout>(R.id.hourly_detail_item_cl_more_info_container)

        val tvPrecipitationValue =
            itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_precipitation_value)
        val tvPressureValue =
            itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_pressure_value)
        val tvHumidityValue =
            itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_humidity_value)
        val tvUvIndexValue =
            itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_uvIndex_value)

        val ivRain = itemView.findViewById<ImageView>(R.id.hourly_detail_item_iv_rain)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyDetailView {
        return HourlyDetailView(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_hourly_detail_item, parent, false)
        )
    }

    /**
     *@param target 目标容器
     *@param ifShow 是否是显示操作
     */
    private fun doAnim(target: ViewGroup, arrow: ImageView, ifShow: Boolean) {
        // Drives the panel height between 0 and itemHeight and the arrow between 0 and 180 degrees
        // over 300 ms, in the direction given by ifShow.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val value = animator.animatedValue as Float
            if (ifShow) {
                target.layoutParams = target.layoutParams.apply {
                    height = (itemHeight * value).toInt()
                }
                arrow.rotation = 180f * value
            } else {
                target.layoutParams = target.layoutParams.apply {
                    height = (itemHeight * (1f - value)).toInt()
                }
                arrow.rotation = 180f * (1f - value)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Hiding ends with GONE only after the height reaches 0, and the next click reads GONE
            // as the signal to expand.
            override fun onAnimationEnd(animation: Animator?) {
                if (!ifShow) target.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            // Showing starts from zero height, so the panel does not appear at full size before
            // the first update frame.
            override fun onAnimationStart(animation: Animator?) {
                if (ifShow) {
                    target.layoutParams = target.layoutParams.apply { height = 0 }
                    target.visibility = View.VISIBLE
                }
            }
        })
        animator.duration = 300
        animator.start()

    }

    override fun onBindViewHolder(holder: HourlyDetailView, position: Int) {
        val hour = mData[position]
        holder.tvTime.text = hour.showHour()
        holder.ivWeather.setImageResource(hour.getWeatherIconRes())
        holder.tvTemp.text = hour.showTemp()

        holder.tvPrec.text = hour.probabilityOfPrecipitation.toString() + "%"
        holder.tvWind.text = hour.showWindInfo()

        holder.clMoreContainer.let {
            // Before itemHeight is known, row 0 is shown at its layout height so it can be
            // measured; otherwise the row's flag sets both the panel height and its visibility.
            if (itemHeight == 0 && position == 0) {
                it.visibility = View.VISIBLE
            } else {
                it.layoutParams = it.layoutParams.apply {
                    height = if (itemShowState[position]) {
                        itemHeight
                    } else {
                        0
                    }
                }
                if (!itemShowState[position]) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                }
            }
        }
        holder.ivShowMore.rotation = if (itemShowState[position]) 180f else 0f
        holder.itemView.setOnClickListener {
            // The flag is flipped here, while the animation direction comes from the panel's
            // current visibility; a collapsed panel is GONE, so it expands.
            itemShowState[position] = !itemShowState[position]
            doAnim(
                holder.clMoreContainer,
                holder.ivShowMore,
                holder.clMoreContainer.visibility == View.GONE
            )
            StatisticalWrapper.moreClick(true, itemShowState[position])
        }

        holder.tvPrecipitationValue.text = hour.showPrecipitation()
        holder.tvPressureValue.text = hour.showPressure()
        holder.tvHumidityValue.text = hour.humidity.toString() + "%"
        // WeatherData.NULL_VALUE marks a missing UV index, which is shown as the unknown string
        // instead of a number.
        holder.tvUvIndexValue.text = if (hour.uvIndex == WeatherData.NULL_VALUE) {
            holder.itemView.resources.getString(R.string.unknown_down_case)
        } else {
            hour.uvIndex.toString()
        }


        // A chance of 40% or more switches the percentage and the rain icon to the rain colour and
        // icon; both branches set these values because holders are reused.
        if (hour.probabilityOfPrecipitation >= 40f) {
            holder.tvPrec.setTextColor(
                SkinCompatResources.getColor(AppContext.context, R.color.color_rain_day)
            )
            holder.ivRain.setImageDrawable(
                SkinCompatResources.getDrawable(
                    AppContext.mAppContext.applicationContext,
                    R.drawable.ic_rain_new_probability_ensure
                )
            )
        } else {
            holder.tvPrec.setTextColor(
                SkinCompatResources.getColor(AppContext.context, R.color.white)
            )
            holder.ivRain.setImageDrawable(
                SkinCompatResources.getDrawable(
                    AppContext.mAppContext.applicationContext,
                    R.drawable.ic_rain_new_probability
                )
            )
        }
        // Hours for which isOld() holds are drawn at half opacity.
        holder.itemView.alpha = if (hour.isOld()) {
            0.5f
        } else {
            1f
        }

        //获取item高度
        if (itemHeight == 0) {
            // The height is read after layout via post; a result of 0 is ignored, so a later bind
            // retries the measurement.
            holder.clMoreContainer.post {
                if (holder.clMoreContainer.height != 0) {
                    itemHeight = holder.clMoreContainer.height
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }


}
