/*
 * Draws a horizontal AQI scale made of six colored bands split at the level boundaries, a round
 * knob marking the current value, and number labels under the boundaries. onMeasure sets the
 * height from dp constants plus the height of one digit, stores the width, and calls
 * initRodAndPosition. That method turns the boundaries and constants into pixels and places the
 * knob again through setAqi. onDraw then paints from these cached positions, with values mapped
 * linearly so that 0 to 500 spans the whole width.
 */
package com.weather.widget.briefing.ui.home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.util.AttributeSet

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.weatherdata.Aqi

import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatView

class AqiRodView(context: Context, attrs: AttributeSet) :
    SkinCompatView(context, attrs) {
    //textSize
    private val textSize = 12f
    //textHeight
    private var textHeight = 0f
    //rodHeight
    private val rodHeight = 4f
    //circle
    private val roundRadius = 4.5f
    //padding
    private val paddingSize = 3f
    private val textPaddingTopSize = 4f
    //display
    private val mDensity =context.resources.displayMetrics.density
    private val mPaint = Paint()
    //color list
    private val aqiColorList:MutableList<Int> = mutableListOf()

    private var viewWidth = 0f
    private val btnColor = SkinCompatResources.getColor(context, R.color.color_primarily)
    private val textColor = context.resources.getColor(R.color.text_color_feel_like_white)

    /**
     * Top of the linear scale, so an index of 500 lands at the right edge.
     */
    private val maxRod = 500

    private val rodXList: MutableList<Float> = mutableListOf()

    private var textWidthList: MutableList<Float> = mutableListOf()

    private var rodHeightPx = 0f
    private var roundRadiusPx = 0f
    private var rodY = 0f
    private var btnY = 0f
    private var rodStartRadius = 0f
    private var btnX = 0f
    private var textDrawY = 0f

    private var curAqi = 0

    init {
        //aqi color
        aqiColorList.add(context.resources.getColor(R.color.aqi_color_0))
        aqiColorList.add(context.resources.getColor(R.color.aqi_color_1))
        aqiColorList.add(context.resources.getColor(R.color.aqi_color_2))
        aqiColorList.add(context.resources.getColor(R.color.aqi_color_3))
        aqiColorList.add(context.resources.getColor(R.color.aqi_color_4))
        aqiColorList.add(context.resources.getColor(R.color.aqi_color_5))
        resetPaint()
    }

    private fun resetPaint(){
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.textSize = textSize*mDensity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int,) {
        // Knob diameter, top and bottom padding, label gap and rod height give 23dp in total, plus
        // the digit height; at density 2 this is 46px plus the text height.
        val desiredHeight = ((roundRadius*2)+paddingSize*2+textPaddingTopSize+rodHeight)*mDensity+adjustTextHeight()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            desiredHeight.toInt()
        )
        viewWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec).toFloat()
        initRodAndPosition()
    }

    private fun adjustTextHeight():Int{
        resetPaint()
        val rect = Rect()
        mPaint.getTextBounds("0", 0, "0".length, rect)
        textHeight = rect.height().toFloat()
        return rect.height()
    }
    private fun adjustTextWidth(text:String): Float {
        resetPaint()
        val rect = Rect()
        mPaint.getTextBounds(text, 0, text.length, rect)
        return rect.width().toFloat()
    }

    private fun initRodAndPosition(){
        // Comes to 5.5dp, which puts the 4dp rod's middle at the knob centre btnY of 7.5dp.
        rodY = (paddingSize + roundRadius - rodHeight / 2) * mDensity
        rodXList.clear()
        textWidthList.clear()
        for (maxValue in Aqi.AQI_LEVEL_ARRAY) {
            // Each boundary x is width / 500 * value, so on a 1000px width a boundary of 100 sits
            // at x = 200.
            rodXList.add(viewWidth / maxRod * maxValue)
            textWidthList.add(adjustTextWidth(maxValue.toString()))
        }

        rodHeightPx = rodHeight * mDensity
        roundRadiusPx = roundRadius * mDensity
        btnY = (paddingSize + roundRadius) * mDensity
        rodStartRadius = rodHeightPx / 2
        // The knob is placed again for the stored value on the new width.
        setAqi(curAqi)
        textDrawY = (paddingSize + textPaddingTopSize + roundRadius*2) * mDensity

    }

    /**
     * viewWidth is zero until onMeasure runs, so a call made earlier leaves the knob at the left
     * clamp until the next measure places it again for the stored value.
     */
    fun setAqi(curAqi:Int) {
        this.curAqi = curAqi
        // With a width of 1000px, an index of 150 gives x = 300, and the clamps below keep the
        // whole knob inside the view: at density 2, an index of 0 moves to 9px and 600 moves to
        // 991px.
        btnX = (viewWidth / maxRod) * curAqi
        if (btnX < roundRadius * mDensity) {
            btnX = roundRadius * mDensity
        } else if (btnX > viewWidth - roundRadius * mDensity) {
            btnX = viewWidth - roundRadius * mDensity
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // reset clears the text size as well, which is why it is set again before the labels are
        // drawn.
        mPaint.reset()
        var i=0
        // The first band gets a rounded left cap, the last band runs to a rounded right cap at the
        // view's edge, and the middle bands fill the space between two boundaries. The last band
        // reads rodXList[4], so the level array needs at least five entries.
        aqiColorList.forEach {
            mPaint.color = it
            when {
                i==0 -> {
                    canvas?.drawCircle(rodStartRadius,rodY+rodStartRadius,rodStartRadius,mPaint)
                    canvas?.drawRect(rodStartRadius,rodY,rodXList[i],rodY+ rodHeightPx,mPaint)
                }
                i==aqiColorList.size-1->{
                    canvas?.drawRect(rodXList[i-1],rodY,viewWidth-rodStartRadius,rodY+ rodHeightPx,mPaint)
                    canvas?.drawCircle(viewWidth-rodStartRadius,rodY+rodStartRadius,rodStartRadius,mPaint)
                }
                else->{
                    canvas?.drawRect(rodXList[i-1],rodY,rodXList[i],rodY+ rodHeightPx,mPaint)
                }
            }
            i++
        }

        // The color is read again on every draw instead of being taken from a cached field.
        mPaint.color = SkinCompatResources.getColor(context, R.color.color_primarily)
        // The colored disc is drawn 2dp larger than the white one drawn over it, so only a ring of
        // the colored disc stays visible.
        canvas?.drawCircle(btnX, btnY, roundRadiusPx +2* mDensity, mPaint)
        mPaint.color = Color.WHITE
        canvas?.drawCircle(btnX, btnY, roundRadiusPx, mPaint)
        mPaint.color = textColor
        mPaint.textSize = textSize * mDensity
        // Adding the digit height to textDrawY puts the baseline about one glyph height below the
        // top of the label area.
        canvas?.drawText("0", 0f,textDrawY+textHeight,mPaint)
        i=0
        Aqi.AQI_LEVEL_ARRAY.forEach { maxValue->
            canvas?.drawText(maxValue.toString(),rodXList[i]-textWidthList[i]/2,textDrawY+textHeight,mPaint)
            i++
        }
    }

}
