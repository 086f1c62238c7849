/*
 * Base radar view that inflates one of three layouts according to isThumb() and the SDK level. It
 * stacks a radar web view under a thumbnail image, a loading layer and a retry layer. Status
 * events from the web view switch those layers' visibility and are then passed on to an optional
 * RadarCallBack. In thumbnail mode, taps open RadarDetailActivity at the web view's current
 * coordinates. The host must forward onResume, onPause and onDestroy; after onDestroy, or when no
 * web view was found, the forwarding methods do nothing.
 */
package com.weather.widget.briefing.radar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.weather.widget.briefing.R

abstract class BaseRadarView
    @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var mContext: Context
    private var mLayersRadar: RadarWebView? = null //雷达图层
    private var mLayersThumb: ImageView? = null //雷达缩略图
    private var mLayersLoading: RelativeLayout? = null //加载中
    private var mLayersRetry: RelativeLayout? = null //加载失败

    private var mRadarCallBack: RadarCallBack? = null

    // isThumb() is called here, while this constructor runs and before subclass initializers.
    // Subclass implementations must therefore not rely on their own properties, which are not yet
    // set at this point.
    init {
        mContext = context
        if (isThumb()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LayoutInflater.from(mContext).inflate(R.layout._lib_radar_thumb_layout_img, this)
            } else {
                LayoutInflater.from(mContext).inflate(R.layout._lib_radar_thumb_layout, this)
            }
        } else {
            LayoutInflater.from(mContext).inflate(R.layout._lib_radar_layout, this)
        }
        // For a thumbnail below Lollipop, none of the layer views are looked up, so mLayersRadar
        // stays null. The whole view then only opens the detail page, and coordinates fall back to
        // the RadarWebView defaults.
        if (!isThumb() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLayersRadar = findViewById(R.id._lib_web_radar_forecast_pre)
            mLayersRadar?.setThumb(isThumb())
            mLayersThumb = findViewById(R.id._lib_iv_radar_forecast_pre)
            mLayersLoading = findViewById(R.id._lib_rl_frag_progressbar_layout)
            mLayersRetry = findViewById(R.id._lib_rl_frag_reload_layout)
            val retryBt = findViewById<Button>(R.id._lib_radar_retry_button)
            // In the starting state, the thumbnail and loading layers cover the web view until the
            // first success or error event arrives.
            if (mLayersRadar != null) mLayersRadar?.setVisibility(VISIBLE)
            if (mLayersThumb != null) mLayersThumb?.setVisibility(VISIBLE)
            if (mLayersLoading != null) mLayersLoading?.setVisibility(VISIBLE)
            if (mLayersRetry != null) mLayersRetry?.setVisibility(GONE)
            // Retry puts the layers back into that starting state before reloading, so the status
            // listener can hide or show them again when the new result arrives.
            retryBt.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mLayersRetry != null) mLayersRetry?.setVisibility(GONE)
                    if (mLayersThumb != null) mLayersThumb?.setVisibility(VISIBLE)
                    if (mLayersLoading != null) mLayersLoading?.setVisibility(VISIBLE)
                    if (mLayersRadar != null) mLayersRadar?.setVisibility(VISIBLE)
                    if (mLayersRadar != null) mLayersRadar?.loadData()
                }
            })
            //如果是缩略图，则直接点击进入详情页
            if (isThumb()) {
                if (mLayersRadar != null) {
                    mLayersRadar?.setHandleTouchEvent(false)
                }
                if (mLayersThumb != null) {
                    mLayersThumb?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            jumpToActivity()
                        }
                    })
                }
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        jumpToActivity()
                    }
                })
            }
            initRadarWebView()
        } else {
            //缩略图x系统在5.0以下，直接点击进入详情页
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    jumpToActivity()
                }
            })
        }
    }

    // If a callback's openDetail() returns true, the callback takes over and the activity is not
    // started. onOpenDetail() is still called afterwards whenever a callback is set; for example,
    // openDetail() returning false starts the activity and then notifies the callback.
    private fun jumpToActivity() {
        if (mRadarCallBack != null) {
            if (!mRadarCallBack!!.openDetail()) {
                RadarDetailActivity.start(mContext, getDefaultLat(), getDefaultLng())
            }
        } else {
            RadarDetailActivity.start(mContext, getDefaultLat(), getDefaultLng())
        }
        if (mRadarCallBack != null) {
            mRadarCallBack!!.onOpenDetail()
        }
    }

    private fun initRadarWebView() {
        if (mLayersRadar != null) {
            // Layers are updated before the event is forwarded, so the external callback sees the
            // final visibility. mRadarCallBack is read at event time, so a callback set after
            // construction still receives later events.
            mLayersRadar!!.setStatusChangeListener(object : RadarCallBack {
                override fun onLoadStart(loadCount: Int) {
                    if (mRadarCallBack != null) {
                        mRadarCallBack!!.onLoadStart(loadCount)
                    }
                }

                override fun onLoadSuccess(loadCount: Int) {
                    // web页面加载成功，则隐藏跳转页面、加载中、加载失败的背景
                    if (mLayersRetry != null) mLayersRetry?.setVisibility(GONE)
                    if (mLayersLoading != null) mLayersLoading?.setVisibility(GONE)
                    if (mLayersThumb != null) mLayersThumb?.setVisibility(GONE)
                    if (mRadarCallBack != null) {
                        mRadarCallBack!!.onLoadSuccess(loadCount)
                    }
                }

                override fun onLoadError(loadCount: Int) {
                    // web页面加载失败，则隐藏加载中的背景，显示跳转页面、加载失败的背景
                    if (mLayersLoading != null) mLayersLoading?.setVisibility(GONE)
                    if (mLayersThumb != null) mLayersThumb?.setVisibility(VISIBLE)
                    if (mLayersRetry != null) mLayersRetry?.setVisibility(VISIBLE)
                    if (mRadarCallBack != null) {
                        mRadarCallBack!!.onLoadError(loadCount)
                    }
                }

                override fun onOpenDetail() {
                    // nothing
                }

                // This inner listener never intercepts detail opening; that choice belongs only to
                // the callback given to setRadarCallBack.
                override fun openDetail(): Boolean {
                    return false
                }
            })
        }
    }

    fun setRadarCallBack(radarCallBack: RadarCallBack) {
        mRadarCallBack = radarCallBack
    }

    fun canGoBack(): Boolean {
        return if (mLayersRadar != null) mLayersRadar!!.canGoBack() else false
    }

    // Returns null when there is no web view, which lets callers tell that case apart from a back
    // step that was performed.
    fun goBack(): Unit? {
        return if (mLayersRadar != null) mLayersRadar!!.goBack() else null
    }

    private fun getDefaultLat(): Double {
        return if (mLayersRadar != null) mLayersRadar!!.getCurrentLat() else RadarWebView.DEFAULT_LAT
    }

    private fun getDefaultLng(): Double {
        return if (mLayersRadar != null) mLayersRadar!!.getCurrentLng() else RadarWebView.DEFAULT_LNG
    }

    // Default arguments are evaluated at call time, so loadData() reloads at the web view's
    // current position, or at the defaults when there is no web view.
    fun loadData(lat: Double = getDefaultLat(), lng: Double = getDefaultLng()) {
        if (mLayersRadar != null) {
            mLayersRadar!!.loadData(lat, lng)
        }
    }

    fun onResume() {
        if (mLayersRadar != null) mLayersRadar!!.onResume()
    }

    fun onPause() {
        if (mLayersRadar != null) mLayersRadar!!.onPause()
    }

    fun onDestroy() {
        if (mLayersRadar != null) mLayersRadar!!.destroy()
        // Clearing the reference turns later calls into no-ops and makes jumpToActivity use the
        // default coordinates.
        mLayersRadar = null
    }

    abstract fun isThumb(): Boolean
}
