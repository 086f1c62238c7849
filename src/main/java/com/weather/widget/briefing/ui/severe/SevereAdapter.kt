/*
 * Shows a list of weather warnings in a RecyclerView, with one row per warning holding an icon and
 * a title. The adapter keeps its own copy of the list, and updateAll replaces that copy wholesale
 * and then asks every row to rebind. Rows are inflated once in onCreateViewHolder and filled from
 * the list in onBindViewHolder.
 */
package com.weather.widget.briefing.ui.severe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.weatherdata.WeatherWarning

class SevereAdapter : RecyclerView.Adapter<SevereAdapter.SevereItemView>() {

    private val mData = mutableListOf<WeatherWarning>()

    /**
     * A null list and an empty list both leave the adapter empty, so callers can pass a missing
     * warning list straight in.
     */
    fun updateAll(newData: List<WeatherWarning>?) {
        mData.clear()
        if (!newData.isNullOrEmpty()) {
            mData.addAll(newData)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SevereItemView {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.severe_alerts_item, parent, false)
        return SevereItemView(view)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: SevereItemView, position: Int) {
        // When a resource id is null, that view's setter is skipped.
        mData[position].getWarnIconRes()?.let { holder.ivIcon.setImageResource(it) }
        mData[position].getWarnDesRes()?.let { holder.tvTitle.setText(it) }
    }

    class SevereItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.severe_alerts_item_iv_icon)
        val tvTitle: TextView = itemView.findViewById(R.id.severe_alerts_item_tv_title)
    }
}
