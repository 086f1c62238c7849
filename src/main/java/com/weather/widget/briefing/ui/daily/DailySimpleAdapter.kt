/*
 * Feeds the horizontal daily summary list, where each row shows a date, a weather icon and a
 * TempRegionDrawable rod. updateAll replaces the day list and recomputes one temperature scale for
 * all rows: the highest high and the lowest low across every day. onBindViewHolder then passes
 * that shared range, plus the row's own values, to the drawable, so every rod is drawn against the
 * same scale.
 */
package com.weather.widget.briefing.ui.daily

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.weatherdata.Day
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import java.util.ArrayList
import java.util.Collections

class DailySimpleAdapter : RecyclerView.Adapter<DailySimpleAdapter.DailySimpleView>() {

    private val mData = mutableListOf<Day>()
    private val tempHighList = ArrayList<Int>()
    private val tempLowList = ArrayList<Int>()
    private var maxTemp: Int = 0
    private var minTemp: Int = 0

    /**
     * A null or empty list leaves the adapter empty, with both scale bounds set to 0.
     */
    fun updateAll(newData: List<Day>?) {
        mData.clear()
        if (!newData.isNullOrEmpty()) {
            mData.addAll(newData)
        }

        tempHighList.clear()
        tempLowList.clear()

        mData.forEach {
            tempHighList.add(
                WeatherUnitManager.createWeatherUnitManager().parseTemp(it.highTemperature)
            )
            // A missing low counts as 0 for the scale, so it can pull minTemp down; for example,
            // highs 20 and 25 with lows 10 and missing give maxTemp 25 and minTemp 0.
            if (it.lowTemperature == WeatherData.NULL_VALUE) {
                tempLowList.add(0)
            } else {
                tempLowList.add(
                    WeatherUnitManager.createWeatherUnitManager().parseTemp(it.lowTemperature)
                )
            }
        }

        maxTemp = if (tempHighList.isNotEmpty()) Collections.max(tempHighList) else 0
        minTemp = if (tempLowList.isNotEmpty()) Collections.min(tempLowList) else 0

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailySimpleView {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_daily_simple_item, parent, false)
        return DailySimpleView(view)
    }

    override fun onBindViewHolder(holder: DailySimpleView, position: Int) {
        val data = mData[position]
        // Days for which isOld() is true are drawn at half opacity.
        holder.itemView.alpha = if (data.isOld()) 0.5F else 1F
        holder.tvDate.text = data.showToday()
        holder.ivWeather.setImageResource(data.getWeatherIconRes())
        holder.ivTemp.setImageDrawable(
            TempRegionDrawable(
                holder.ivTemp,
                maxTemp,
                minTemp,
                WeatherUnitManager.createWeatherUnitManager().parseTemp(data.highTemperature),
                // The missing-low sentinel is passed unconverted so the drawable recognises it.
                if (data.lowTemperature == WeatherData.NULL_VALUE) WeatherData.NULL_VALUE
                else WeatherUnitManager.createWeatherUnitManager().parseTemp(data.lowTemperature)
            )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class DailySimpleView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById(R.id.daily_simple_item_tv_time)
        val ivWeather: ImageView = itemView.findViewById(R.id.daily_simple_item_iv_weather)
        /**
         * The three child views are looked up once per holder, so binding reuses them.
         */
        val ivTemp: ImageView = itemView.findViewById(R.id.daily_simple_item_iv_temp)
    }

}
