/*
 * Shows the daily forecast as a horizontal list inside a ConstraintLayout. updateUi passes the
 * forecast list to the adapter, and onClickDetail hands one listener to the button, the container
 * and the adapter.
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
import com.weather.widget.briefing.ui.home.adapter.HomeDailyItemAdapter

class DailyInfoView constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val rvDaily: RecyclerView
    private val viewContainer: View
    private val btnDailyDetail: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_home_part_daily, this)

        rvDaily = findViewById(R.id.fragment_home_rv_daily)
        viewContainer = findViewById(R.id.fragment_home_v_daily_container)
        btnDailyDetail = findViewById(R.id.fragment_home_btn_daily_detail)
    }

    private val mAdapter = HomeDailyItemAdapter()

    /**
     * Init blocks and property initializers run in source order. This block therefore runs after
     * rvDaily is found and mAdapter is created. Placing it above mAdapter's declaration would not
     * compile.
     */
    init {
        rvDaily.adapter = mAdapter
        rvDaily.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }


    fun updateUi(cityWeather: CityWeather?) {
        // A null CityWeather or null weatherData passes null to the adapter.
        mAdapter.updateAll(cityWeather?.weatherData?.dayForecast)
    }

    fun onClickDetail(listener: OnClickListener) {
        btnDailyDetail.setOnClickListener(listener)
        viewContainer.setOnClickListener(listener)
        // The same listener object is stored on the adapter, so the button, the container and the
        // adapter all report to one handler.
        mAdapter.run { this.listener = listener }
    }
}
