/*
 * Draws the sun's course as a dashed half circle standing on a full-width base line, with the part
 * walked so far drawn in the sun colour, a gradient fill beneath that part and a scaled sun bitmap
 * at its tip. setupSunRiseAndSunSet turns the time of day into sunPercent, clamped to 0..1, and
 * requests a redraw; onDraw rebuilds the lit arc and fill from sunPercent on every pass. onMeasure
 * must run before drawing, since it sets the radius, height, arc bounds, fixed paths and scaled
 * bitmap that onDraw reads. Detaching recycles both bitmaps and cancels any animator.
 */
package com.weather.widget.briefing.ui.home.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills

import java.util.Date

import kotlin.math.PI

import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatView

class SunRiseView(context: Context, attrs: AttributeSet) : SkinCompatView(context, attrs) {

    private val sunResId = R.drawable.wic_clear_d
    /**
     * Kept as a var so initPosition can decode it again after onDetachedFromWindow has recycled
     * it.
     */
    private var sunBitmap = BitmapFactory.decodeResource(context.resources, sunResId)
    private var sunBitmapDst: Bitmap? = null

    //图片实际可见大小
    private var sunDstSize = 20f

    //图片大小与半径的比例
    private val radiusSunRatio = 0.25f

    private val mDensity = context.resources.displayMetrics.density

    //线条的颜色
    private val lineColor = SkinCompatResources.getColor(context, R.color.text_color_feel_like_white)

    private val lineSize = 1f
    /**
     * With a density of 3 the one-unit line is 3 px wide; this width also sets the dash and gap
     * lengths.
     */
    private val lineSizePx = mDensity * lineSize

    private val mPaint = Paint()

    //圆弧半径
    private var roundRadiusPx = 0f
    private var viewWidth = 0
    private var viewHeight = 0f

    // 所有虚线path
    private val dashPath = Path()

    //半径对应的矩形
    private val dashArchRectF = RectF()

    // 已走过部分的虚线path
    private val dashPathSun = Path()

    // 进度下方的渐变填充path
    private val dashFillPath = Path()

    //底部线path
    private val bottomLinePath = Path()

    private var sunRiseTime: Long = 0
    private var sunSetTime: Long = 0
    /**
     * Zero places the sun at the left end of the arc and one at the right end; it sets both the
     * sweep of the lit arc and the position of the tip.
     */
    private var sunPercent = 0f

    private var sunColor = Color.parseColor("#FFE44E")
    private var sunColorDash = Color.parseColor("#18FFE44E")

    private val dashPathEffect: DashPathEffect

    init {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Dashes and gaps are each three line widths long.
        dashPathEffect = DashPathEffect(
            floatArrayOf(3 * lineSizePx, 3 * lineSizePx), 0f
        )
        resetPaint()
    }

    /**
     * Called before each drawing step in onDraw, because the steps change style, colour, path
     * effect and shader, and a dash effect or shader left over would spoil the next shape.
     */
    private fun resetPaint() {
        mPaint.isAntiAlias = true
        mPaint.color = lineColor
        mPaint.style = Paint.Style.FILL
        mPaint.pathEffect = null
        mPaint.strokeWidth = lineSizePx
        mPaint.shader = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Example: a width of 400 px gives a radius of 100, a sun of 25 and, at 3 px lines, a
        // height of 100 + 12.5 + 3 = 115.5, measured as 115.
        roundRadiusPx = (viewWidth / 4.0F)

        sunDstSize = roundRadiusPx * radiusSunRatio
        viewHeight = roundRadiusPx + sunDstSize / 2 + lineSizePx
        setMeasuredDimension(viewWidth, viewHeight.toInt())
        // Paths are reset and built again, so each measure pass leaves one arc and one base line.
        initPosition()
    }

    private fun initPosition() {
        dashArchRectF.left = viewWidth / 2.0f - roundRadiusPx
        // The bounds describe a circle centred on the bottom edge, so only its upper half falls
        // inside the view.
        dashArchRectF.top = viewHeight - roundRadiusPx
        dashArchRectF.right = viewWidth / 2.0f + roundRadiusPx
        dashArchRectF.bottom = viewHeight + roundRadiusPx
        dashPath.reset()
        bottomLinePath.reset()
        dashPath.moveTo(viewWidth / 2.0f - roundRadiusPx, viewHeight)
        // Starts at the left end and sweeps 180 degrees over the top to the right end.
        dashPath.arcTo(dashArchRectF, 180f, 180f)
        // Sits half a stroke above the bottom so that the whole stroke stays inside the view.
        bottomLinePath.moveTo(0f, viewHeight - lineSizePx / 2.0f)
        bottomLinePath.lineTo(viewWidth.toFloat(), viewHeight - lineSizePx / 2.0f)
        //计算太阳图片缩放比例
        // The source recycled at detach is decoded again when the view is measured after reattaching.
        if (sunBitmap.isRecycled) sunBitmap = BitmapFactory.decodeResource(context.resources, sunResId)
        val bitmapHeight = sunBitmap.height.toFloat()
        // A single factor from the height is used for both axes, so the bitmap keeps its aspect
        // ratio.
        val scale = sunDstSize / bitmapHeight
        //计算缩放矩阵
        val scaleMatrix = Matrix()
        scaleMatrix.postScale(scale, scale)

        // If creation throws, the error is logged and sunBitmapDst keeps whatever it held before.
        try {
            sunBitmapDst = Bitmap.createBitmap(
                sunBitmap,
                0,
                0,
                if (sunBitmap.width == 0) 72 else sunBitmap.width,
                if (sunBitmap.height == 0) 72 else sunBitmap.height,
                scaleMatrix,
                false
            )
        } catch (e: Exception) {
            Logs.d("SunRiseView", "initPosition -> error", e)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        //画没有填充的线
        resetPaint()
        mPaint.style = Paint.Style.STROKE
        mPaint.pathEffect = dashPathEffect
        canvas?.drawPath(dashPath, mPaint)
        //画 填充的线
        dashPathSun.reset()
        dashPathSun.moveTo(viewWidth / 2.0f - roundRadiusPx, viewHeight)
        // Example: a sunPercent of 0.5 sweeps 90 degrees and ends at the top of the arc.
        dashPathSun.arcTo(dashArchRectF, 180f, (180 * sunPercent))
        mPaint.color = sunColor
        canvas?.drawPath(dashPathSun, mPaint)
        //计算 高亮的点的坐标
        val highLightX = (viewWidth / 2 - Math.cos(PI * sunPercent) * roundRadiusPx).toFloat()
        val highLightY =
            (viewHeight - lineSizePx / 2 - Math.sin(PI * sunPercent) * roundRadiusPx).toFloat()
        //创建一个path 路径
        dashFillPath.reset()
        dashFillPath.moveTo(viewWidth / 2.0f - roundRadiusPx, viewHeight)
        dashFillPath.arcTo(dashArchRectF, 180f, (180 * sunPercent))
        // Drops straight down from the tip and closes along the base line, bounding the region
        // under the lit arc.
        dashFillPath.lineTo(highLightX, viewHeight)
        dashFillPath.close()
        resetPaint()
        mPaint.style = Paint.Style.FILL_AND_STROKE
        // Past midday the highest point of the fill is the arc's top, not the tip, so the gradient
        // starts there.
        mPaint.shader = LinearGradient(
            highLightX,
            if (sunPercent > 0.5f) dashArchRectF.top else highLightY,
            highLightX,
            viewHeight,
            sunColor,
            sunColorDash,
            Shader.TileMode.CLAMP
        )
        canvas?.drawPath(dashFillPath, mPaint)
        // The sun is centred on the tip; nothing is drawn if no scaled bitmap was ever created.
        sunBitmapDst?.let { bitmap ->
            val left = highLightX - bitmap.width / 2.0f
            val top = highLightY - bitmap.height / 2.0f
            canvas?.drawBitmap(bitmap, left, top, null)
        }
        //画底部线
        resetPaint()
        mPaint.style = Paint.Style.STROKE
        canvas?.drawPath(bottomLinePath, mPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycles the source bitmap as well; initPosition decodes it again after reattaching.
        if (!sunBitmap.isRecycled) sunBitmap.recycle()
        sunBitmapDst?.apply {
            if (!isRecycled) sunBitmapDst?.recycle()
        }
        // Stops the update listener from writing sunPercent and invalidating a detached view.
        anim?.cancel()
    }

    fun setupSunRiseAndSunSet(sunRise: Long, sunSet: Long, gmtOffsetMills: Long) {

        // The defaults are seven and eighteen hours in milliseconds, so sunrise and sunset are
        // treated as milliseconds from midnight.
        this.sunRiseTime = if (sunRise == 0L) 7 * DateUtils.HOUR_IN_MILLIS else sunRise
        this.sunSetTime = if (sunSet == 0L) 18 * DateUtils.HOUR_IN_MILLIS else sunSet

        val currentTime = Date(getLocalCurrentTimeMills(gmtOffsetMills))
        // Only the hour and minute are kept, giving the same from-midnight scale as sunrise and
        // sunset.
        val currentTimeMillis =
            currentTime.hours * DateUtils.HOUR_IN_MILLIS + currentTime.minutes * DateUtils.MINUTE_IN_MILLIS
        val oldPercent = sunPercent
        // Example: sunrise at 6:00, sunset at 18:00 and a current time of 9:00 give (9 - 6) / (18
        // - 6) = 0.25.
        sunPercent =
            (currentTimeMillis - this.sunRiseTime).toFloat() / (this.sunSetTime - this.sunRiseTime).toFloat()
        if (sunPercent > 1f) {
            sunPercent = 1f
        } else if (sunPercent < 0f) {
            sunPercent = 0f
        }
        Logs.d("SunRiseView", "startAnim -> oldPercent =$oldPercent ; sunPercent = $sunPercent")
        invalidate()
    }

    private var anim: ValueAnimator? = null

    /**
     * Leaves a running animator alone; otherwise builds, without starting, a three-second eased
     * animation whose frames write sunPercent and redraw.
     */
    private fun initAnim(oldPercent: Float, targetPercent: Float) {
        anim?.let { if (it.isRunning) return }
        anim = ValueAnimator.ofFloat(oldPercent, targetPercent).apply {
            addUpdateListener {
                sunPercent = it.animatedValue as Float
                invalidate()
            }
            interpolator = AccelerateDecelerateInterpolator()
            duration = 3000
        }
    }

    /**
     * Does nothing when no animator has been built or when it is already running.
     */
    fun startAnim() {
        Logs.d("SunRiseView", "startAnim")
        anim?.let {
            if (it.isRunning) return
            it.start()
        }
    }

}
