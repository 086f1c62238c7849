/*
 * Draws a horizontal row of unit labels as segments inside a rounded outline, highlights the
 * selected segment and reports taps on it. setUnits stores the labels and precomputes per-label
 * widths, heights and running width sums. onMeasure sizes the view from those widths, and onDraw
 * uses the same lists to place the outline, highlight, dividers and text. onTouchEvent claims
 * gestures that start inside the bounds, and on release parseTouchIndex maps x to a segment,
 * updates selectUnitIndex, notifies the listener and redraws.
 */
package com.weather.widget.briefing.ui.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.getDp
import com.weather.widget.briefing.utils.getSp
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatView

class UnitCheckView(context: Context, attrs: AttributeSet): SkinCompatView(context, attrs) {

    /**
     * Receives the tapped segment index after selectUnitIndex has been updated and before the
     * redraw is requested.
     */
    fun interface OnUnitClickListener {

        fun onUnitChecked(index: Int)

    }

    companion object {
        private const val TAG = "UnitCheckView"
    }

    /**
     * Vertical padding above and below the text; onMeasure adds it twice to the height.
     */
    private val textPadding = getDp(6f)

    /**
     * Horizontal padding on each side of every label, so each segment is its measured width plus
     * two of these plus one divider line.
     */
    private val textPaddingLeft = getDp(13f)

    /**
     * Lower bound for textHeight when the sample text measures shorter.
     */
    private val minTextHeight = getSp(14f)

    private val defaultTextSize = getSp(14f)

    /**
     * Overridden by the ucv_textSize attribute and applied to the paint in resetPaint.
     */
    private var textSize = defaultTextSize

    private val defaultTextColor = SkinCompatResources.getColor(context, R.color.unit_check_view_text_color)

    private var textColor = defaultTextColor

    private val defaultTextColorChecked = SkinCompatResources.getColor(context, R.color.unit_check_view_checked_text_color)

    private var textColorChecked = defaultTextColorChecked

    private val defaultCheckBgColor = SkinCompatResources.getColor(context, R.color.unit_check_view_checked_bg_color)

    private var checkedBgColor = defaultCheckBgColor

    private val defaultLineColor = SkinCompatResources.getColor(context, R.color.unit_check_view_line_color)

    private var lineColor = defaultLineColor

    private val defaultCornerRadius = getDp(6f)

    private var cornerRadius = defaultCornerRadius

    /**
     * Shared by every drawing step, so each step calls resetPaint first to undo the previous
     * step's style, stroke width and color.
     */
    private val mPaint = Paint()

    /**
     * Labels in display order; every per-label list below uses the same index.
     */
    private val allUnits = mutableListOf<String>()

    /**
     * Layout width per label: its bounds width, raised to at least textMinWidth so short labels
     * still get a minimum segment.
     */
    private val textMeasureWidths = mutableListOf<Float>()

    /**
     * Actual bounds width; its difference from the layout width is split evenly to center the
     * text.
     */
    private val textWidths = mutableListOf<Float>()

    /**
     * Ascent-to-descent height from the font metrics, used to center each label vertically.
     */
    private val textHeights = mutableListOf<Float>()

    /**
     * Running sums of layout widths for all labels but the last, so it holds one entry fewer than
     * allUnits; widths 20, 30, 25 give [20, 50], and readers look up index - 1.
     */
    private val beforeTextWithCount = mutableListOf<Float>()

    private val lineWidth = getDp(1f)

    /**
     * Set in onMeasure and reused by onDraw and the touch bounds checks.
     */
    private var mViewWidth = 0F

    private var mViewHeight = 0F

    /**
     * Set once in init from the sample text's height.
     */
    private var textHeight = 0F

    private var textMinWidth = 0F

    /**
     * Highlighted segment; changed by setUnits and by taps.
     */
    private var selectUnitIndex = 0

    private var mOnUnitClickListener: OnUnitClickListener? = null

    init {
        // Each attribute falls back to its default, and the array is recycled once all values are
        // read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.UnitCheckView)
        textSize = array.getDimension(R.styleable.UnitCheckView_ucv_textSize, defaultTextSize)
        textColor = array.getColor(R.styleable.UnitCheckView_ucv_textColor, defaultTextColor)
        textColorChecked = array.getColor(R.styleable.UnitCheckView_ucv_textColorChecked, defaultTextColorChecked)
        checkedBgColor = array.getColor(R.styleable.UnitCheckView_ucv_checkedBgColor, defaultCheckBgColor)
        lineColor = array.getColor(R.styleable.UnitCheckView_ucv_lineColor, defaultLineColor)
        cornerRadius = array.getDimension(R.styleable.UnitCheckView_ucv_cornerRadius, defaultCornerRadius)
        array.recycle()
        resetPaint()
        val rect = Rect()
        // Measures "MM" as a reference that fixes the row height and the minimum label width
        // regardless of the labels given later.
        mPaint.getTextBounds("MM", 0, 2, rect)
        textHeight = maxOf(rect.height().toFloat(), minTextHeight)
        textMinWidth = rect.width().toFloat()
    }

    private fun resetPaint() {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.color = SkinCompatResources.getColor(context, R.color.unit_check_view_line_color)
        mPaint.textSize = textSize
    }

    /**
     * Rebuilds every derived list with the current text size, then requests layout because the
     * width depends on the labels.
     */
    fun setUnits(allUnits: List<String>, selectIndex: Int) {
        this.allUnits.clear()
        this.allUnits.addAll(allUnits)
        this.selectUnitIndex = selectIndex
        this.textMeasureWidths.clear()
        this.textWidths.clear()
        this.textHeights.clear()
        this.beforeTextWithCount.clear()
        resetPaint()
        val rect = Rect()
        var totalWidth = 0F
        this.allUnits.forEachIndexed { index, s ->
            mPaint.getTextBounds(s, 0, s.length, rect)
            textMeasureWidths.add(maxOf(rect.width().toFloat(), textMinWidth))
            val fontMetrics = mPaint.fontMetrics
            textHeights.add(fontMetrics.descent - fontMetrics.ascent)
            textWidths.add(rect.width().toFloat())
            // The last label is left out because no later segment needs its prefix sum.
            if (index < allUnits.size - 1) {
                totalWidth += textMeasureWidths[index]
                beforeTextWithCount.add(totalWidth)
            }
        }
        requestLayout()
        invalidate()
    }

    /**
     * Ignores the measure specs. With lineWidth 1, textPaddingLeft 13 and widths 20, 30, 25, the
     * width is 75 + 4 * 1 + 6 * 13 = 157; the max keeps two border lines when there are no labels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mViewWidth = 0F
        mViewHeight = 0F
        mViewHeight = textHeight + 2 * textPadding + 2 * lineWidth
        textMeasureWidths.forEach { mViewWidth += it }
        mViewWidth += maxOf(1 + textMeasureWidths.size, 2) * lineWidth + 2 * textMeasureWidths.size * textPaddingLeft
        setMeasuredDimension(mViewWidth.toInt(), mViewHeight.toInt())
    }

    override fun onDraw(canvas: Canvas?) {
        resetPaint()
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = lineWidth
        // The outline is inset by half the stroke so the whole stroke stays inside the view.
        canvas?.drawRoundRect(lineWidth / 2, lineWidth / 2, mViewWidth - lineWidth / 2, mViewHeight - lineWidth / 2, cornerRadius, cornerRadius, mPaint)

        resetPaint()
        mPaint.color = SkinCompatResources.getColor(context, R.color.unit_check_view_checked_bg_color)
        // The end segments use a rounded rect plus a square rect over the inner corners, so only
        // the outer corners are rounded.
        if (selectUnitIndex == 0) {
            canvas?.drawRoundRect(lineWidth / 2, lineWidth / 2, textMeasureWidths[0] + 2 * textPaddingLeft + 2 * lineWidth, mViewHeight - lineWidth / 2, cornerRadius, cornerRadius, mPaint)
            canvas?.drawRect(textMeasureWidths[0] + 2 * textPaddingLeft + 2 * lineWidth - cornerRadius, lineWidth / 2, textMeasureWidths[0] + 2 * textPaddingLeft + 2 * lineWidth, mViewHeight - lineWidth / 2, mPaint)
        } else if (selectUnitIndex == allUnits.size - 1) {
            canvas?.drawRoundRect(mViewWidth - lineWidth - textMeasureWidths[selectUnitIndex] - textPaddingLeft * 2, lineWidth / 2, mViewWidth - lineWidth / 2, mViewHeight - lineWidth / 2, cornerRadius, cornerRadius, mPaint)
            canvas?.drawRect(mViewWidth - lineWidth - textMeasureWidths[selectUnitIndex] - textPaddingLeft * 2 - lineWidth / 2, lineWidth / 2, mViewWidth - lineWidth - textMeasureWidths[selectUnitIndex] - textPaddingLeft * 2 + cornerRadius, mViewHeight - lineWidth / 2, mPaint)
        } else {
            // Left edge: prefix sum of earlier widths plus one line and two paddings per earlier
            // segment.
            canvas?.drawRect(beforeTextWithCount[selectUnitIndex - 1] + lineWidth * selectUnitIndex + 2 * textPaddingLeft * selectUnitIndex, lineWidth / 2,
                    lineWidth * selectUnitIndex + selectUnitIndex * textPaddingLeft * 2 + beforeTextWithCount[selectUnitIndex - 1] + 2 * textPaddingLeft + 2 * lineWidth + textMeasureWidths[selectUnitIndex],
                    mViewHeight - lineWidth / 2, mPaint)
        }

        resetPaint()
        // Each segment after the first also draws its left divider; the paint color is set again
        // at the start of every label.
        allUnits.forEachIndexed { index, s ->
            if (index == selectUnitIndex) {
                mPaint.color = SkinCompatResources.getColor(context, R.color.unit_check_view_checked_text_color)
            } else {
                mPaint.color = SkinCompatResources.getColor(context, R.color.unit_check_view_text_color)
            }
            if (index > 0) {
                // x centers the text inside the layout width after the padding; y places the
                // baseline so the ascent-to-descent box is centered vertically.
                canvas?.drawText(s, lineWidth * (index + 1) + 2 * textPaddingLeft * index + beforeTextWithCount[index - 1] + textPaddingLeft + (textMeasureWidths[index] - textWidths[index]) / 2, mViewHeight / 2 - mPaint.descent() + textHeights[index] / 2, mPaint)
                mPaint.color = SkinCompatResources.getColor(context, R.color.unit_check_view_line_color)
                canvas?.drawLine(lineWidth * (index + 1) + 2 * textPaddingLeft * index + beforeTextWithCount[index - 1] - lineWidth / 2, 0F, lineWidth * (index + 1) + 2 * textPaddingLeft * index + beforeTextWithCount[index - 1] - lineWidth / 2, mViewHeight, mPaint)
            } else {
                canvas?.drawText(s, lineWidth + textPaddingLeft + (textMeasureWidths[index] - textWidths[index]) / 2, mViewHeight / 2 - mPaint.descent() + textHeights[index] / 2, mPaint)
            }
        }
    }

    /**
     * Returning true on ACTION_DOWN inside the bounds is what keeps later move and up events
     * coming; only ACTION_UP inside the bounds selects a segment.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val x = it.x
            val y = it.y
            when(it.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logs.d(TAG, "onTouchEvent -> ACTION_DOWN : x = $x , y = $y")
                    return x in 0f..mViewWidth && y in 0f..mViewHeight
                }
                MotionEvent.ACTION_MOVE -> {
                    Logs.d(TAG, "onTouchEvent -> ACTION_MOVE : x = $x , y = $y")
                    return x in 0f..mViewWidth && y in 0f..mViewHeight
                }
                MotionEvent.ACTION_UP -> {
                    Logs.d(TAG, "onTouchEvent -> ACTION_UP : x = $x , y = $y")
                    return if (x in 0f..mViewWidth && y in 0f..mViewHeight) {
                        parseTouchIndex(x, y)
                        true
                    } else {
                        false
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    Logs.d(TAG, "onTouchEvent -> ACTION_CANCEL : x = $x , y = $y")
                    return false
                }
                else -> {}
            }
        }
        return false
    }

    // Walks the segments from left to right until the touch x falls inside one
    private fun parseTouchIndex(touchX: Float, touchY: Float) {
        var remainingX = touchX
        var touchIndex: Int? = null
        for ((index, textMeasureWidth) in textMeasureWidths.withIndex()) {
            // Each segment uses its width, one line and two paddings. With widths 20 and 30, x =
            // 50 leaves 3 after the first step and -54 after the second, so index 1 is chosen.
            remainingX -= textMeasureWidth + lineWidth + 2 * textPaddingLeft
            if (remainingX <= 0) {
                touchIndex = index
                break
            }
        }
        // x past the last segment leaves touchIndex null, so nothing changes.
        if (touchIndex != null && touchY in 0f..mViewHeight) {
            Logs.d(TAG, "parseTouchIndex -> onUnitChecked : touchIndex = $touchIndex")
            selectUnitIndex = touchIndex
            mOnUnitClickListener?.onUnitChecked(touchIndex)
            invalidate()
        }
    }

    fun setOnUnitClickListener(listener: OnUnitClickListener) {
        mOnUnitClickListener = listener
    }

    /**
     * Colors are read from the skin resources while drawing, so a redraw is enough to show the new
     * skin.
     */
    override fun applySkin() {
        super.applySkin()
        invalidate()
    }

}
