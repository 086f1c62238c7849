/*
 * Shows location search results in a RecyclerView, each row with a short and a long address name.
 * setNewData swaps in a whole new list and redraws every row, and a tap on a row hands its
 * GeoLocation to the listener set through setOnItemClickListener.
 */
package com.weather.widget.briefing.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.geo.GeoLocation

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    private var list= emptyList<GeoLocation>()
    private var clickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return SearchViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_location, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val geoLocation = list[position]
        holder.showAddressTv.text = geoLocation.shownAddressName
        holder.addressTv.text = geoLocation.longName
        // The listener is read when the tap happens, so a listener set after binding still
        // receives taps on rows already shown.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClick(geoLocation)
        }
        // Only the last row hides its divider, e.g. position 2 of 3 results; INVISIBLE keeps the
        // space, and recycled rows need VISIBLE set back explicitly.
        if (position == list.size -1) {
            holder.lineView.visibility = View.INVISIBLE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }
    }

    /**
     * A null list is ignored and the current results stay, while an empty list clears the rows.
     */
    fun setNewData(data:List<GeoLocation>?) {
        if (data!=null) {
            list = data
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.clickListener = listener
    }

    interface OnItemClickListener{
        fun onItemClick(geoLocation: GeoLocation)
    }

    class SearchViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val showAddressTv: TextView = item.findViewById(R.id.showAddressTv)

        val addressTv:TextView = item.findViewById(R.id.addressTv)

        val lineView:View = item.findViewById(R.id.lineView)
    }

}
