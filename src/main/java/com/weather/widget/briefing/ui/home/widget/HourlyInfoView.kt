/*
 * Shows the hourly forecast as a horizontal list inside a ConstraintLayout. The adapter is
 * attached in init, and updateUi replaces its contents with the hour forecast. onClickDetail
 * shares one listener between the button, the container and the adapter.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.ui.home.adapter.HomeHourlyItemAdapter

class HourlyInfoView constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val rvHourly: RecyclerView
    private val viewContainer: View
    private val btnHourlyDetail: Button
    private val mAdapter = HomeHourlyItemAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_hourly, this)

        rvHourly = findViewById(R.id.fragment_home_rv_hourly)
        viewContainer = findViewById(R.id.fragment_home_v_hourly_container)
        btnHourlyDetail = findViewById(R.id.fragment_home_btn_hourly_detail)
        // The adapter and the layout manager can only be attached after findViewById has assigned
        // rvHourly. mAdapter is initialized before this block because it is declared above it.
        rvHourly.adapter = mAdapter
        rvHourly.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }


    fun updateUi(cityWeather: CityWeather?) {
        // A null CityWeather or null weatherData passes null to the adapter.
        mAdapter.updateAll(cityWeather?.weatherData?.hourForecast)
    }

    fun onClickDetail(listener: OnClickListener) {
        btnHourlyDetail.setOnClickListener(listener)
        viewContainer.setOnClickListener(listener)
        // The same listener object is stored on the adapter, so all three sources report to one
        // handler.
        mAdapter.run { this.listener = listener }
    }
}
