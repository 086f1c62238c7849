/*
 * Shows a bottom sheet listing cities so the user can pick one, remove a non-located entry, or
 * close it and open the city search screen. Callers register callbacks with onItemDeleted and
 * onItemSelected, which return the dialog so calls can chain, and then call show with a list. The
 * callbacks default to no-ops, so show also works when none is registered. show copies the list
 * into an internal list that the adapter both reads and shrinks on removal.
 */
package com.weather.widget.briefing.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.ui.search.SearchCityActivity

class EditCityDialog(private val context: Context) {

    private var itemDeleted: ((CityWeather) -> Unit) = {}
    private var itemSelected: ((CityWeather) -> Unit) = {}
    /**
     * The dialog owns this list. Edits made here do not change the list the caller passed to show.
     */
    private var cities = mutableListOf<CityWeather>()

    private val bottomSheetDialog = BottomSheetDialog(context)
    /**
     * Inflated once and reused for every show.
     */
    private val contextView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_city, null, false)
    private val cityAdapter = CityAdapter()

    init{
        val putDownView = contextView.findViewById<View>(R.id.putDownView)
        val addLocationView = contextView.findViewById<View>(R.id.addLocationView)
        val citiesRv = contextView.findViewById<RecyclerView>(R.id.citiesRv)

        putDownView.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        addLocationView.setOnClickListener {
            bottomSheetDialog.dismiss()
            SearchCityActivity.start(context)
        }
        citiesRv.layoutParams.apply {
            // The list is fixed at 70% of the screen height, so a 2000 px screen gives 1400 px.
            height = (context.resources.displayMetrics.heightPixels*0.7f).toInt()
        }
        citiesRv.layoutManager = LinearLayoutManager(citiesRv.context)
        citiesRv.adapter = cityAdapter
        bottomSheetDialog.setContentView(contextView)
        bottomSheetDialog.setOnShowListener {
            // Clears the sheet container's background, leaving only the inflated layout's own
            // background visible.
            bottomSheetDialog.window?.findViewById<View>(R.id.design_bottom_sheet)
                ?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * A later call replaces the earlier action rather than adding to it.
     */
    fun onItemDeleted(action: ((CityWeather) -> Unit)) = apply {
        itemDeleted = action
    }

    fun onItemSelected(action: ((CityWeather) -> Unit)) = apply {
        itemSelected = action
    }

    /**
     * The contents are replaced rather than the reference, so the adapter keeps reading the same
     * list object.
     */
    fun show(cities: List<CityWeather>) {
        this.cities.clear()
        this.cities.addAll(cities)
        cityAdapter.notifyDataSetChanged()
        // Zero for both specs means UNSPECIFIED, so measuredHeight is the content's full natural
        // height. Used as peekHeight, it lets the sheet open at full content height.
        contextView.measure(0,0)
        bottomSheetDialog.behavior.peekHeight = contextView.measuredHeight
        bottomSheetDialog.show()
    }

    fun dismiss(){
        bottomSheetDialog.dismiss()
    }

    inner class CityAdapter: RecyclerView.Adapter<CityViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
            return CityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_city, parent, false))
        }
        override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
            val cityWeather = cities[position]
            // Rows without a geoLocation are cleared of the text and buttons the recycled holder
            // last had.
            cityWeather.geoLocation?.let {
                holder.showAddressTv.text = it.shownAddressName
                holder.addressTv.text = it.longName
                // Located entries show the tag and get no remove button, so they cannot be deleted
                // here.
                if (it.isLocateData){
                    holder.locatorTagIv.visibility = View.VISIBLE
                    holder.removeIv.visibility = View.GONE
                } else{
                    holder.locatorTagIv.visibility = View.GONE
                    holder.removeIv.visibility = View.VISIBLE
                    holder.removeIv.setOnClickListener {
                        // The listener captures this row's item. remove drops the first element
                        // equal to it.
                        cities.remove(cityWeather)
                        // The list is refreshed before the caller is told about the deletion.
                        notifyDataSetChanged()
                        itemDeleted(cityWeather)
                    }
                }
            } ?: run {
                holder.showAddressTv.text = null
                holder.addressTv.text = null
                holder.locatorTagIv.visibility = View.GONE
                holder.removeIv.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                // The selection callback runs before the sheet is dismissed.
                itemSelected(cityWeather)
                dismiss()
            }
        }
        override fun getItemCount() = cities.size
    }
    
    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    class CityViewHolder(item: View): RecyclerView.ViewHolder(item){
        val showAddressTv: TextView = item.findViewById(R.id.showAddressTv)
        val locatorTagIv: ImageView = item.findViewById(R.id.locatorTagIv)
        val addressTv: TextView = item.findViewById(R.id.addressTv)
        val removeIv: ImageView = item.findViewById(R.id.removeIv)
    }
}
