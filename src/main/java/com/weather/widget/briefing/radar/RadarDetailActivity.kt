/*
 * Full-screen host for a RadarView. It reads coordinates from the launch intent, loads them once
 * in onCreate and forwards each lifecycle step to the view.
 */
package com.weather.widget.briefing.radar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weather.widget.briefing.R

/**
 * 详情
 */
class RadarDetailActivity() : AppCompatActivity() {
    private lateinit var mRadarView: RadarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._lib_activity_radar)
        // These keys must match those written by start(); a missing extra falls back to the
        // RadarWebView defaults.
        val lat = intent.getDoubleExtra("lat", RadarWebView.DEFAULT_LAT)
        val lng = intent.getDoubleExtra("lng", RadarWebView.DEFAULT_LNG)
        mRadarView = findViewById(R.id._lib_radar_detail)
        mRadarView.loadData(lat, lng)
    }

    override fun onResume() {
        super.onResume()
        mRadarView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mRadarView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRadarView.onDestroy()
    }

    companion object {
        fun start(context: Context, lat: Double, lng: Double) {
            val intent = Intent(context, RadarDetailActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as an application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            context.startActivity(intent)
        }
    }
}
