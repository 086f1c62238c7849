package com.weather.widget.briefing.ui.home.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.Logs

import kotlin.math.min

import skin.support.content.res.SkinCompatResources

/**
 * Draws a moon disc: a background circle, then a shadow shape inside it chosen by updatePhase. The
 * sign of the phase picks the side and its magnitude picks the shape.
 */
class MoonPhaseDrawable(private val parent: View) : Drawable() {

    private val mDensity = parent.resources.displayMetrics.density

    //实心的圆的外扩半径(padding)
    private val paddingSize = mDensity * 2f

    //实心圆的半径
    private var largeRadius: Float = mDensity * 2f

    //半透明圆的半径偏移量
    private var radiusOffsetSize = mDensity * 2f

    //内侧实心圆的半径
    private var smallRadius: Float = 0f

    //月亮圆背景颜色
    private val backgroundColor = SkinCompatResources.getColor(
        parent.context, R.color.moon_phase_back_color
    )

    //月亮阴影颜色
    private val foregroundColor = SkinCompatResources.getColor(
        parent.context, R.color.moon_phase_fore_color
    )

    //当前绘制区域
    private var viewBounds = Rect()

    private val paint = Paint()
    private var forePath = Path()
    private val foreRectF = RectF()
    private val foreRectFSupport = RectF()

    //月亮盈亏百分比
    private var moonPercent = 0f

    //phase 是否为非负
    private var isWaxing = true

    init {
        // Software layer for the whole parent view, so every child of it is drawn without hardware
        // acceleration.
        parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        resetPaint()
    }

    fun updatePhase(phase: Float) {

        // Zero counts as waxing, so 0 and -0 draw the same way.
        isWaxing = phase >= 0
        moonPercent = Math.abs(phase)
        Logs.d("MoonPhaseDrawable", "updatePhase -> moonPercent = $moonPercent")
        invalidateSelf()
    }

    private fun resetPaint() {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0 * mDensity
    }

    override fun draw(canvas: Canvas) {

        // Bounds come from the canvas clip, not from getBounds(), yet the centre uses only width
        // and height, so a clip with a non-zero left or top still centres at (width/2, height/2).
        viewBounds.left = canvas.clipBounds.left
        viewBounds.top = canvas.clipBounds.top
        viewBounds.right = canvas.clipBounds.right
        viewBounds.bottom = canvas.clipBounds.bottom

        resetPaint()
        val maxSize = min(viewBounds.height(), viewBounds.width()).toFloat()
        //计算大圆和小圆半径
        largeRadius = (maxSize - paddingSize * 2) / 2.0f
        smallRadius = largeRadius - radiusOffsetSize

        paint.color = SkinCompatResources.getColor(parent.context, R.color.moon_phase_back_color)
        canvas.drawCircle(viewBounds.width() / 2.0f, viewBounds.height() / 2.0f, largeRadius, paint)

        // Zero percent fills the whole inner circle, whichever way it is waxing.
        if (moonPercent <= 0.00f) {
            paint.color = SkinCompatResources.getColor(parent.context, R.color.moon_phase_fore_color)
            canvas.drawCircle(
                viewBounds.width() / 2.0f, viewBounds.height() / 2.0f, smallRadius, paint
            )
        } else if (moonPercent < 0.95f && moonPercent > 0.00f) {
            paint.color = SkinCompatResources.getColor(parent.context, R.color.moon_phase_fore_color)
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 2.0f * mDensity
            forePath.reset()
            forePath.moveTo(viewBounds.width() / 2.0f, viewBounds.height() / 2.0f - smallRadius)
            foreRectF.left = viewBounds.width() / 2.0f - smallRadius
            foreRectF.top = viewBounds.height() / 2.0f - smallRadius
            foreRectF.right = viewBounds.width() / 2.0f + smallRadius
            foreRectF.bottom = viewBounds.height() / 2.0f + smallRadius

            if (isWaxing) {
                // Opens a half circle from the top point, sweeping counter-clockwise when waxing
                // and clockwise otherwise, so the two signs shade opposite halves.
                forePath.arcTo(foreRectF, -90f, -180f)
            } else {
                forePath.arcTo(foreRectF, -90f, 180f)
            }

            // Near 0.5 the shadow is exactly the half disc, so the path is closed along the
            // vertical diameter.
            if (moonPercent in 0.48f..0.52f) {
                forePath.close()
            } else {
                // The second arc's half width scales with the distance from 0.5. Example: percent
                // 0.8 with smallRadius 36 gives 0.3 / 0.5 * 36 = 21.6 px.
                foreRectFSupport.left =
                    viewBounds.width() / 2.0f - Math.abs(moonPercent - 0.5f) / 0.5f * smallRadius
                foreRectFSupport.top = viewBounds.height() / 2.0f - smallRadius
                foreRectFSupport.right =
                    viewBounds.width() / 2.0f + Math.abs(moonPercent - 0.5f) / 0.5f * smallRadius
                foreRectFSupport.bottom = viewBounds.height() / 2.0f + smallRadius

                // Above 0.52 the inner arc bulges away from the first half and narrows the shadow
                // shape; below 0.48 it bulges into the other half and widens it.
                if (moonPercent > 0.52f) {
                    if (isWaxing) {
                        forePath.arcTo(foreRectFSupport, 90f, 180f)
                    } else {
                        forePath.arcTo(foreRectFSupport, 90f, -180f)
                    }
                } else {
                    if (isWaxing) {
                        forePath.arcTo(foreRectFSupport, 90f, -180f)
                    } else {
                        forePath.arcTo(foreRectFSupport, 90f, 180f)
                    }
                }
            }
            canvas.drawPath(forePath, paint)
        } else {
            // From 0.95 on no shadow is left, whichever the sign: the waning inner disc is drawn
            // lit, as the waxing one is left lit.
            if (isWaxing.not()) {
                paint.color =
                    SkinCompatResources.getColor(parent.context, R.color.moon_phase_back_color)
                canvas.drawCircle(
                    viewBounds.width() / 2.0f, viewBounds.height() / 2.0f, smallRadius, paint
                )
            }
        }

    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    /**
     * Color filters are ignored.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
