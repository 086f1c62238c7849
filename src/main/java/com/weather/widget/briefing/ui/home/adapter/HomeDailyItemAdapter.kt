/*
 * Binds a list of Day forecasts to daily_item rows in a RecyclerView. updateAll replaces the whole
 * backing list and redraws every row. onBindViewHolder then fills each row from the Day's display
 * helpers, dims days that isOld reports and attaches the shared listener. That listener reaches a
 * row only when the row is bound, so it should be set before the first updateAll.
 */
package com.weather.widget.briefing.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.weatherdata.Day

class HomeDailyItemAdapter : RecyclerView.Adapter<HomeDailyItemAdapter.DailyView>() {

    private val mData: MutableList<Day> = mutableListOf()

    class DailyView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById(R.id.daily_item_tv_time)
        val ivWeather: ImageView = itemView.findViewById(R.id.daily_item_iv_weather)
        val tvHighTemp: TextView = itemView.findViewById(R.id.daily_item_tv_temp_high)
        val tvLowTemp: TextView = itemView.findViewById(R.id.daily_item_tv_temp_low)
        val tvRain: TextView = itemView.findViewById(R.id.daily_item_tv_rain)
    }

    /**
     * Shared by every bound row. Setting it back to null does not detach it from rows that are
     * already bound, because binding skips the call when it is null.
     */
    var listener: View.OnClickListener? = null

    fun updateAll(newData: List<Day>?) {
        mData.clear()
        if (!newData.isNullOrEmpty()) {
            mData.addAll(newData)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyView {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.daily_item, parent, false)
        return DailyView(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: DailyView, position: Int) {
        val daily = mData[position]
        // Alpha is set in both branches so that a recycled holder that last showed an old day does
        // not stay dimmed.
        holder.itemView.alpha = if (daily.isOld()) 0.5f else 1f
        holder.tvDate.text = daily.showToday()
        holder.tvHighTemp.text = daily.showHighTemp()
        holder.tvLowTemp.text = daily.showLowTemp()
        holder.tvRain.text = "${daily.probabilityOfPrecipitation}%"
        holder.ivWeather.setImageResource(daily.getWeatherIconRes())
        listener?.let {
            holder.itemView.setOnClickListener(it)
        }
    }
}
