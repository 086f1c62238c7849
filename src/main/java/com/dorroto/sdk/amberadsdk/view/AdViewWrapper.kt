/*
 * Wraps an ad view in a FrameLayout that fixes banner heights and measures how long the ad stays
 * viewable. While attached, the wrapper observes the process lifecycle and an AdViewableTracker.
 * Viewability callbacks open and close timed intervals, and the longest interval is kept. That
 * maximum goes to AdImpressionNBTracker with true when the wrapper leaves the window, after which
 * it resets. It goes with false when the app moves to the background, but only if it grew since
 * the last background report.
 */
package com.dorroto.sdk.amberadsdk.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.renrafen.lib.tools.ToolUtils
import com.dorroto.sdk.amberadsdk.Constant
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.core.IBannerAd
import com.dorroto.sdk.amberadsdk.analytics.AdImpressionNBTracker
import com.dorroto.sdk.amberadsdk.analytics.impression.AdViewableTracker
import com.dorroto.sdk.amberadsdk.module.ModuleConfig
import com.dorroto.sdk.amberadsdk.utils.Constants
import kotlin.math.max

class AdViewWrapper @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0,
    private val adView: View?,
    private val ad : IAd
) :
    FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    private var mViewableTracker: AdViewableTracker? = null  // 打点 曝光
    /**
     * Longest single viewable interval in ms since the last detach report.
     */
    private var mMaxImpressionDuration: Long = 0
    /**
     * Value last sent by onAppBackground; a background report is skipped unless the maximum
     * exceeds it.
     */
    private var mLastMaxImpressionDuration: Long = 0
    /**
     * elapsedRealtime when the current viewable interval began, or 0 when none is open.
     */
    private var visibleTimeStamp: Long = 0
    private var isDetachedFromWindow = false

    init {
        id = Constant.WRAPPER_VIEW_ID
        adView?.let {
            // Existing layout params on the ad view are reused as the wrapper's own; otherwise the
            // wrapper fills the width and is centered.
            val params = adView.layoutParams
            if (params == null) {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                    it.gravity = Gravity.CENTER
                }
            } else {
                layoutParams = params;
            }
            // addView throws if adView already has a parent, so it must not be inside another
            // container.
            addView(adView);
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var modifyHeightSpec = heightMeasureSpec;
        // For banner sizes 1001 and 1003 the height becomes an exact pixel value whatever the
        // parent offered; other ads keep the incoming spec.
        if (ad is IBannerAd) {
            when (ad.getBannerSize()) {
                1001 -> {  // adaptive banner
                    val height: Int = if (ad.getAdPlatformId() == 50002) {
                        ModuleConfig.getInstance().adMobAdaptiveAdSizeHeight // Admob 传递自适应高度
                    } else {
                        ToolUtils.dp2px(context, Constants.BANNER_SIZE_50_HEIGHT)
                    }
                    modifyHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                }
                1003 -> {  // 250dp high banner
                    val height = ToolUtils.dp2px(context, Constants.BANNER_SIZE_250_HEIGHT)
                    modifyHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                }
            }
        }
        super.onMeasure(widthMeasureSpec, modifyHeightSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val lifecycle = ProcessLifecycleOwner.get()
        // Added on each attach and removed on detach, so onAppBackground only fires while the
        // wrapper is in a window.
        lifecycle.lifecycle.addObserver(this)

        // Resetting on attach stops a timestamp from an earlier attachment being counted, and lets
        // onAppBackground report for this attachment.
        visibleTimeStamp = 0
        isDetachedFromWindow = false
        // Listen view impression
        if (mViewableTracker == null) {

            mViewableTracker = AdViewableTracker(context)
            mViewableTracker?.addView(this, object : AdViewableTracker.IAmberImpression {
                override fun onViewableChanged(view: View, isViewable: Boolean) {
                    if (this@AdViewWrapper != view) {
                        return
                    }
                    if (isViewable) {
                        visibleTimeStamp = SystemClock.elapsedRealtime()
                    } else {
                        val visibleDuration = SystemClock.elapsedRealtime() - visibleTimeStamp
                        // The visibleTimeStamp > 0 check stops a not-viewable callback with no
                        // earlier viewable one from counting all of elapsedRealtime as a duration.
                        // Example: viewable at 10000 and hidden at 12500 gives 2500, which
                        // replaces a smaller maximum.
                        if (visibleTimeStamp > 0 &&
                            visibleDuration > mMaxImpressionDuration
                        ) {
                            mMaxImpressionDuration = visibleDuration
                        }
                        visibleTimeStamp = 0
                    }
                }

                override fun getImpressionMinTimeViewed(): Int {
                    return 1000 // one second
                }

                override fun getImpressionMinPercentageViewed(): Int {
                    return 50
                }
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val lifecycle = ProcessLifecycleOwner.get()
        lifecycle.lifecycle.removeObserver(this)

        isDetachedFromWindow = true
        tryTrackImpression()
    }

    private fun tryTrackImpression() {
        if (isDetachedFromWindow) {
            // Untrack if any
            mViewableTracker?.destroy()
            mViewableTracker = null

            // An interval still open at detach is closed here, so viewing up to detach counts.
            if (visibleTimeStamp != 0L) {
                mMaxImpressionDuration = max(
                    mMaxImpressionDuration,
                    SystemClock.elapsedRealtime() - visibleTimeStamp
                )
            }

            // Track if duration valid
            if (mMaxImpressionDuration > 0) {
                AdImpressionNBTracker.getInstance().trackImpression(ad, mMaxImpressionDuration, true)
                // Reset so a later detach reports only new viewing time.
                mMaxImpressionDuration = 0
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackground() {
        if (!isDetachedFromWindow) {
            if (visibleTimeStamp != 0L) {
                mMaxImpressionDuration = max(
                    mMaxImpressionDuration,
                    SystemClock.elapsedRealtime() - visibleTimeStamp
                )
            }

            // Track if duration valid
            if (mMaxImpressionDuration > 0) {
                // Example: a background report sends 3000; at the next background a maximum still
                // at 3000 sends nothing, while 4000 is sent.
                if (mMaxImpressionDuration > mLastMaxImpressionDuration) {
                    mLastMaxImpressionDuration = mMaxImpressionDuration
                    AdImpressionNBTracker.getInstance().trackImpression(ad, mMaxImpressionDuration, false)
                }
            }
        }
    }
}
