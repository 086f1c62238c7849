package com.dorroto.sdk.amberadsdk.view

import android.content.Context
import android.view.View

/**
 * Empty placeholder that keeps an ad's room in the layout until the ad arrives: as wide as it is
 * given, and width * ratio + extra size high.
 */
class AmberPlaceView(context: Context) : View(context) {

    private var mRatio = 0f
    private var mExtraSize = 0

    fun setRatio(ratio: Float) {
        mRatio = ratio
        requestLayout()
    }

    fun setExtraSize(extraSize: Int) {
        mExtraSize = extraSize
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height spec is ignored. Width 1080, ratio 0.5625 and extra 40 give 607 + 40 = 647,
        // because the product is truncated.
        setMeasuredDimension(width, (width * mRatio).toInt() + mExtraSize)
    }
}
