package com.weather.widget.briefing.ui.hourly

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.dp

import skin.support.content.res.SkinCompatResources

/**
 * Draws one hour of the temperature chart: a vertical middle line, the line
 * through the current hour's point, and the point itself.
 * If there is a lastTemp, the line starts at the previous hour's point (half a width to the left).
 * If there is a nextTemp, the line goes on to the next hour's point (half a width to the right).
 * The corners of the line are rounded with a CornerPathEffect.
 */
class TempSwimDrawable(
    parentView: View,
    private val maxTemp: Int,
    private val minTemp: Int,
    private val curTemp: Int,
    private val lastTemp: Int?,
    private val nextTemp: Int?
) : Drawable() {
    private var lineWidth = 1f.dp

    private var lineColor =
        SkinCompatResources.getColor(
            AppContext.context,
            R.color.hourly_simple_temp_middle_line_color
        )

    private var pointBgColor =
        SkinCompatResources.getColor(
            AppContext.context,
            R.color.hourly_simple_temp_point_color
        )

    private var arcLineColor =
        SkinCompatResources.getColor(
            AppContext.context,
            R.color.hourly_simple_temp_arc_line_color
        )

    private var mViewHeight = 0f
    private var mViewWidth = 0f
    private var mSwimHeight = 0f

    /**
     *  The vertical height in pixels of one degree of temperature.
     */
    private var perTempHeight = 0f
    private var mPaint = Paint()
    private val pointInnerRadius = 2.5f.dp
    private val pointOuterRadius = 3.5f.dp
    private val tempPath = Path()

    init {
        mPaint.isAntiAlias = true
        resetPaint()
    }

    private fun resetPaint() {
        mPaint.style = Paint.Style.STROKE
        mPaint.color =
            SkinCompatResources.getColor(
                AppContext.context,
                R.color.hourly_simple_temp_middle_line_color
            )
        mPaint.strokeWidth = lineWidth
        mPaint.pathEffect = null
    }

    override fun draw(canvas: Canvas) {
        // Each draw starts from the middle-line paint, since the previous draw left the paint in
        // fill mode with the point colour.
        resetPaint()
        val clipBounds = canvas.clipBounds
        mViewHeight = clipBounds.height().toFloat()
        // Leaves room for the outer point radius at top and bottom, so a point at maxTemp or
        // minTemp stays fully inside the bounds.
        mSwimHeight = mViewHeight - pointOuterRadius * 2
        mViewWidth = clipBounds.width().toFloat()

        // Pixels per degree, e.g. 100px of swim height over a 30..20 range gives 10px per degree.
        // When maxTemp equals minTemp the range counts as 1 degree, so every point sits at the top.
        perTempHeight = mSwimHeight / (maxTemp - minTemp).coerceAtLeast(1)
        canvas.drawLine(
            mViewWidth / 2,
            0f,
            mViewWidth / 2,
            mViewHeight,
            mPaint
        )

        tempPath.reset()
        /**
         * Calculate the position of the point according to the temperature.
         */
        var curY = perTempHeight * (maxTemp - curTemp) + pointOuterRadius

        /**
         * Generate chart curves step by step.
         */
        if (lastTemp == null) {
            tempPath.moveTo(mViewWidth / 2, curY)
            if (nextTemp != null) {
                val nextY = perTempHeight * (maxTemp - nextTemp) + pointOuterRadius
                // Ends at 1.5 widths, the next hour's point, so the segment crosses this
                // drawable's right edge at the midpoint height of the two temperatures.
                tempPath.lineTo(mViewWidth + mViewWidth / 2, curY - (curY - nextY))
            } else {
                tempPath.lineTo(mViewWidth / 2, curY)
            }
        } else {
            val lastY = perTempHeight * (maxTemp - lastTemp) + pointOuterRadius
            // Starts half a width left of the bounds, where the previous hour's point sits, so
            // adjacent drawables' segments meet at their shared edge.
            tempPath.moveTo(-mViewWidth / 2, curY - (curY - lastY))
            tempPath.lineTo(mViewWidth / 2, curY)
            if (nextTemp != null) {
                val nextY = perTempHeight * (maxTemp - nextTemp) + pointOuterRadius
                tempPath.lineTo(mViewWidth + mViewWidth / 2, curY - (curY - nextY))
            } else {
                tempPath.lineTo(mViewWidth / 2, curY)
            }
        }

        mPaint.style = Paint.Style.STROKE
        mPaint.color = SkinCompatResources.getColor(
            AppContext.context,
            R.color.hourly_simple_temp_arc_line_color
        )
        mPaint.strokeWidth = lineWidth
        // The corner radius is a quarter of the width, so the bend at the current point is
        // smoothed without reaching past the drawable's edges.
        mPaint.pathEffect = CornerPathEffect(mViewWidth / 4)
        canvas.drawPath(tempPath, mPaint)

        // Clears the corner path effect from the line before the points are filled.
        resetPaint()
        mPaint.style = Paint.Style.FILL
        mPaint.color = SkinCompatResources.getColor(
            AppContext.context,
            R.color.hourly_simple_temp_point_color
        )
        canvas.drawCircle(mViewWidth / 2, curY, pointOuterRadius, mPaint)
        mPaint.color = Color.WHITE
        // The white inner circle over the coloured outer one leaves a 1dp ring, the difference of
        // the 3.5dp and 2.5dp radii.
        canvas.drawCircle(mViewWidth / 2, curY, pointInnerRadius, mPaint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
