/*
 * Binds hourly forecasts into compact rows showing time, temperature, weather icon, rain chance
 * and a TempSwimDrawable. updateAll replaces the data and finds the highest and lowest parsed
 * temperatures, so every drawable gets the same range. Each row's drawable also gets the previous
 * and next hour's temperatures. Rain chance at or above 40% switches the text colour and icon.
 */
package com.weather.widget.briefing.ui.hourly

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.weatherdata.Hour

import java.util.ArrayList
import java.util.Collections

import skin.support.content.res.SkinCompatResources

class HourlySimpleAdapter : RecyclerView.Adapter<HourlySimpleAdapter.HourlySimpleView>() {

    private val mData = mutableListOf<Hour>()

    private var maxTemp: Int = 0
    private var minTemp: Int = 0

    /**
     * Null or empty input clears the list and resets both bounds to 0.
     */
    fun updateAll(newData: List<Hour>?) {
        mData.clear()
        if (!newData.isNullOrEmpty()) mData.addAll(newData)

        tempList.clear()
        // Example: parsed temperatures 18, 22 and 20 give maxTemp 22 and minTemp 18.
        mData.forEach { tempList.add(WeatherUnitManager.createWeatherUnitManager().parseTemp(it.temperature)) }
        if (tempList.isNotEmpty()) {
            maxTemp = Collections.max(tempList)
            minTemp = Collections.min(tempList)
        } else {
            maxTemp = 0
            minTemp = 0
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlySimpleView {
        return HourlySimpleView(LayoutInflater.from(parent.context).inflate(R.layout.fragment_hourly_simple_item, parent, false))
    }

    /**
     * Declared below updateAll but set up when the adapter is built, so it exists before any
     * update; it is cleared and refilled on each call.
     */
    private val tempList = ArrayList<Int>()
    private val textColor: Int = SkinCompatResources.getColor(AppContext.context, R.color.white)

    override fun onBindViewHolder(holder: HourlySimpleView, position: Int) {
        val item = mData[position]
        holder.tvTime.text = item.showHour()
        holder.tvTemp.text = item.showTemp()
        holder.ivWeather.setImageResource(item.getWeatherIconRes())

        // Past hours fade to half opacity for time, temperature and icon only; the rain views stay
        // fully opaque.
        holder.tvTime.alpha = if (item.isOld()) 0.5f else 1f
        holder.tvTemp.alpha = if (item.isOld()) 0.5f else 1f
        holder.ivWeather.alpha = if (item.isOld()) 0.5f else 1f

        // The first row gets null as its previous temperature and the last row gets null as its
        // next. With three hours, row 0 gets (null, t1) and row 2 gets (t1, null); a single row
        // gets null for both.
        holder.ivTemp.setImageDrawable(TempSwimDrawable(
                holder.ivTemp,
                maxTemp,
                minTemp,
                WeatherUnitManager.createWeatherUnitManager().parseTemp(item.temperature),
                if (position == 0) null else WeatherUnitManager.createWeatherUnitManager().parseTemp(mData[position - 1].temperature),
                if (position == mData.size - 1) null else WeatherUnitManager.createWeatherUnitManager().parseTemp(mData[position + 1].temperature)
        ))

        holder.tvRainPr.text = "${item.probabilityOfPrecipitation}%"
        // The threshold includes 40: 40% uses the rain colour, while 39% stays white.
        holder.tvRainPr.setTextColor(SkinCompatResources.getColor(AppContext.context, if (item.probabilityOfPrecipitation >= 40) R.color.color_rain_day else R.color.white))

        holder.ivRain.setImageDrawable(SkinCompatResources.getDrawable(
                AppContext.mAppContext.applicationContext,
                if (item.probabilityOfPrecipitation >= 40) R.drawable.ic_rain_new_probability_ensure
                else R.drawable.ic_rain_new_probability))
    }

    override fun getItemCount(): Int = mData.size

    class HourlySimpleView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime = itemView.findViewById<TextView>(R.id.hourly_simple_item_tv_time)
        val tvTemp = itemView.findViewById<TextView>(R.id.hourly_simple_item_tv_temp)
        val ivWeather = itemView.findViewById<ImageView>(R.id.hourly_simple_item_iv_weather)

        val ivTemp = itemView.findViewById<ImageView>(R.id.hourly_simple_item_iv_temp)

        val tvRainPr = itemView.findViewById<TextView>(R.id.hourly_detail_item_tv_rain_pr)
        val ivRain = itemView.findViewById<ImageView>(R.id.hourly_detail_item_iv_rain)
    }
}
