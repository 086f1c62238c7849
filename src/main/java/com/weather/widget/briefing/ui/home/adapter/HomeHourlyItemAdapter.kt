/*
 * Binds a list of Hour forecasts to hourly_item rows in a RecyclerView. updateAll swaps the whole
 * backing list and redraws every row. onBindViewHolder fills each row from the Hour's display
 * helpers, dims hours that isOld reports and attaches the shared click listener.
 */
package com.weather.widget.briefing.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.weatherdata.Hour

class HomeHourlyItemAdapter : RecyclerView.Adapter<HomeHourlyItemAdapter.HourlyView>() {

    private val mData: MutableList<Hour> = mutableListOf()

    class HourlyView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.hourly_item_tv_time)
        val tvTemp: TextView = itemView.findViewById(R.id.hourly_item_tv_temp)
        val ivWeather: ImageView = itemView.findViewById(R.id.hourly_item_iv_weather)
        val tvPrec: TextView = itemView.findViewById(R.id.hourly_item_tv_prec)
    }

    var listener: View.OnClickListener? = null

    /**
     * A null or empty list empties the adapter rather than keeping the old rows.
     * notifyDataSetChanged rebinds everything, since no per-item diff is computed.
     */
    fun updateAll(newData: List<Hour>?) {
        mData.clear()
        if (!newData.isNullOrEmpty()) {
            mData.addAll(newData)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyView {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.hourly_item, parent, false)
        return HourlyView(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: HourlyView, position: Int) {
        val hourly = mData[position]
        // Both alpha values are assigned so recycled holders reset. The precipitation text below
        // appends a percent sign to the raw probability.
        holder.itemView.alpha = if (hourly.isOld()) 0.5f else 1f
        holder.tvTime.text = hourly.showHour()
        holder.tvTemp.text = hourly.showTemp()
        holder.tvPrec.text = "${hourly.probabilityOfPrecipitation}%"
        holder.ivWeather.setImageResource(hourly.getWeatherIconRes())
        listener?.let {
            holder.itemView.setOnClickListener(it)
        }
    }
}
