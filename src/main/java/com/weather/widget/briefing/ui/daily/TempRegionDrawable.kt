/*
 * Draws one day's temperature range as a vertical gradient rod, with the high label above it and
 * the low label below. The constructor measures both labels once, using a density-scaled text
 * size. Each draw maps degrees to pixels from the canvas clip bounds and the shared maxTemp and
 * minTemp, centred on their integer midpoint. resetPaint restores the fill paint between the rod's
 * stroke pass and the text pass.
 */
package com.weather.widget.briefing.ui.daily

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import com.weather.widget.briefing.utils.dp
import skin.support.content.res.SkinCompatResources

class TempRegionDrawable(
    private val parent: View,
    private val maxTemp: Int,
    private val minTemp: Int,
    private val highTemp: Int,
    private val lowTemp: Int
) : Drawable() {

    private var mPaint: Paint = Paint()
    private var viewWidth = 0F
    private var viewHeight = 0F
    private var textSize = 16F
    private var highText = ""
    private var lowText = ""
    private var rodPath = Path()
    private var rodPerHeight = 0F
    private var gradientColors = arrayOf<Int>(Color.parseColor("#fb3e3e"), Color.parseColor("#fa9520"))
    private var textHeight = 0F
    private var highWidth = 0F
    private var lowWidth = 0F
    private var rodHeight = 0F

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    init {
        resetPaint()
        highText = "${highTemp}°"
        // A missing low is shown as 0°.
        lowText = "${if (lowTemp == WeatherData.NULL_VALUE) 0 else lowTemp}°"
        val highRect = Rect()
        mPaint.getTextBounds(highText, 0, highText.length, highRect)
        val lowRect = Rect()
        mPaint.getTextBounds(lowText, 0, lowText.length, lowRect)
        // Only the high label's height is kept, and it serves as the text height for both labels.
        textHeight = highRect.height().toFloat()
        highWidth = highRect.width().toFloat()
        lowWidth = lowRect.width().toFloat()
    }

    private fun resetPaint() {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.color = SkinCompatResources.getColor(AppContext.context, R.color.temp_region_drawable_color)
        mPaint.strokeCap = Paint.Cap.BUTT
        // textSize is scaled by the parent view's display density.
        mPaint.textSize = textSize * parent.resources.displayMetrics.density
        mPaint.shader = null
    }

    override fun draw(canvas: Canvas) {
        val bounds = canvas.clipBounds

        viewHeight = bounds.height().toFloat()
        viewWidth = bounds.width().toFloat()
        // Leaves six text heights for labels, then gives each degree an equal share. Example:
        // height 300, textHeight 20, range 12 to 30 gives (300-120)/18 = 10 px per degree. When
        // maxTemp equals minTemp the range counts as 1 degree.
        rodPerHeight = (viewHeight - textHeight * 6)/ (maxTemp - minTemp).coerceAtLeast(1)

        mPaint.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 5F.dp
        }

        // draw temp rod
        val highX = viewWidth/2 - 2.5F.dp
        // Moves up from the vertical centre by the degrees above the midpoint; with height 300, 10
        // px per degree and a range of 12 to 30, the midpoint is 21, so a high of 30 lands at 150
        // - 9*10 = 60.
        val highY = viewHeight/2 - (highTemp - (maxTemp + minTemp)/2)*rodPerHeight
        rodPath.reset()
        rodPath.moveTo(highX, highY,)

        val lowX = viewWidth/2 - 2.5F.dp
        // A missing low is placed at 0 degrees; in the same example, a low of 12 lands at 150 +
        // 9*10 = 240.
        val lowY = viewHeight/2 + ((maxTemp + minTemp)/2 - if (lowTemp == WeatherData.NULL_VALUE) 0 else lowTemp)*rodPerHeight
        rodPath.lineTo(lowX, lowY)

        // The gradient runs from the high end to the low end, and CLAMP keeps the end colours
        // beyond those points.
        mPaint.shader = LinearGradient(highX, highY, lowX, lowY, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP)
        canvas.drawPath(rodPath, mPaint)


        // draw text
        resetPaint()
        mPaint.color = SkinCompatResources.getColor(AppContext.context, R.color.temp_region_text_color)
        // The high baseline sits one text height above the rod top, at 60 - 20 = 40 for a
        // textHeight of 20.
        canvas.drawText(highText, viewWidth/2 - highWidth/2, viewHeight/2 - (highTemp - (maxTemp + minTemp)/2)*rodPerHeight - textHeight, mPaint)
        // The low baseline sits two text heights below the rod bottom, at 240 + 40 = 280 in the
        // example, because text is drawn upward from its baseline.
        canvas.drawText(lowText, viewWidth/2 - lowWidth/2, viewHeight/2 + ((maxTemp + minTemp)/2 -if (lowTemp == WeatherData.NULL_VALUE) 0 else lowTemp)*rodPerHeight + textHeight*2, mPaint)
    }
}
