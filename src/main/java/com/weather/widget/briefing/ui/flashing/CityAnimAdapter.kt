/*
 * Shows a list of CityWeather records as rows with the city name, where each bound row spins a
 * loading icon once and then swaps it for a success icon. add appends a record and notifies only
 * that insertion, and clear empties the list and rebinds everything. Each holder keeps the
 * animator it last started, so the next bind can stop it before reusing the row.
 */
package com.weather.widget.briefing.ui.flashing

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather

class CityAnimAdapter : RecyclerView.Adapter<CityAnimAdapter.CityAnimView>() {
    /**
     * Rows in display order, so a list index is the adapter position. Only clear and add change
     * it, and both notify the RecyclerView.
     */
    private val mData: MutableList<CityWeather>

    init {
        mData = ArrayList()
    }

    fun clear() {
        mData.clear()
        notifyDataSetChanged()
    }

    fun add(cityWeather: CityWeather) {
        mData.add(cityWeather)
        // The new record is always last: adding to a list of 2 notifies position 2.
        notifyItemInserted(mData.size - 1)
    }

    fun size(): Int {
        return mData.size
    }

    class CityAnimView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val ivSuccess: ImageView
        val ivLoading: ImageView
        /**
         * Last animator started for this holder. It stays null until the first bind.
         */
        var animator: ValueAnimator? = null

        init {
            tvName = itemView.findViewById<TextView>(R.id.city_anim_tv_name)
            ivSuccess = itemView.findViewById<ImageView>(R.id.city_anim_iv_success)
            ivLoading = itemView.findViewById<ImageView>(R.id.city_anim_iv_loading)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityAnimView {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.city_anim_item, parent, false)
        return CityAnimView(itemView)
    }

    /**
     * Every bind stops the holder's earlier animator, resets the row to its loading state and
     * starts a new animator, so a rebound row replays the spin before showing success.
     */
    override fun onBindViewHolder(holder: CityAnimView, position: Int) {
        // This must come before the resets below, because cancelling a running animator also calls
        // onAnimationEnd, which would show the success icon.
        holder.animator?.cancel()
        // A null geoLocation gives null text, which the TextView shows as empty.
        holder.tvName.text = mData[position].geoLocation?.cityName
        holder.ivSuccess.visibility = View.GONE
        holder.ivLoading.visibility = View.VISIBLE
        holder.ivLoading.rotationX = 0.5f
        holder.ivLoading.rotationY = 0.5f
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        // Spin the loading icon one full turn over the animation
        valueAnimator.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            // For example, an animated value of 0.5 rotates the icon 180 degrees.
            holder.ivLoading.setRotation(360 * value)
            holder.ivLoading.rotationX = 0.5f
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                holder.ivLoading.visibility = View.GONE
                holder.ivSuccess.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // With the 300 ms delay, success appears about 1000 ms after the bind.
        valueAnimator.setDuration(700)
        valueAnimator.setStartDelay(300)
        valueAnimator.start()
        holder.animator = valueAnimator
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
