/*
 * Keeps tabs and the child cells aligned by index: setTabData rebuilds one cell per entry, and
 * updateTabs restyles each cell from the entry at the same index, comparing it with currentTab.
 * Clicks reach onTabClick with the index captured when the cell was built, and the currentTab
 * setter restyles at once, so styling always follows the stored value.
 */
package com.weather.widget.briefing.ui.widget.tablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weather.widget.briefing.utils.getDp

/**
 * Bottom tab bar: one equal-width cell per [TabEntity], an icon over its title. A tap on another
 * tab makes it current and reports [OnTabSelectListener.onTabSelect]; a tap on the current tab
 * reports [OnTabSelectListener.onTabDoubleClick]. Setting [currentTab] in code reports nothing.
 */
class CommonTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tabs = mutableListOf<TabEntity>()
    private var listener: OnTabSelectListener? = null

    /**
     * No bounds check: a value outside the tab range leaves every cell styled as unselected.
     */
    var currentTab: Int = 0
        set(value) {
            field = value
            updateTabs()
        }

    init {
        orientation = HORIZONTAL
    }

    fun setTabData(tabData: List<TabEntity>) {
        tabs.clear()
        tabs.addAll(tabData)
        removeAllViews()
        tabs.forEachIndexed { index, tab ->
            val cell = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                setPadding(0, getDp(6f).toInt(), 0, getDp(4f).toInt())
                // Each cell captures its own index, so the cell at index 2 always reports position
                // 2.
                setOnClickListener { onTabClick(index) }
            }
            // The icon must be child 0 and the title child 1, as updateTabs reads them by those
            // positions.
            cell.addView(ImageView(context), LayoutParams(getDp(24f).toInt(), getDp(24f).toInt()))
            cell.addView(TextView(context).apply {
                text = tab.title
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            })
            // Zero width with weight 1 splits the bar evenly, so four tabs each take a quarter.
            addView(cell, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // currentTab is kept across new data, so it may point past a shorter list and select
        // nothing.
        updateTabs()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    private fun onTabClick(position: Int) {
        if (position == currentTab) {
            listener?.onTabDoubleClick(position)
        } else {
            // Set before the listener runs, so onTabSelect already sees the new tab styled as
            // current.
            currentTab = position
            listener?.onTabSelect(position)
        }
    }

    private fun updateTabs() {
        for (index in 0 until childCount) {
            // Assumes every child was added by setTabData; another child would fail the cast or
            // overrun tabs.
            val cell = getChildAt(index) as LinearLayout
            val selected = index == currentTab
            val tab = tabs[index]
            (cell.getChildAt(0) as ImageView).setImageResource(if (selected) tab.selectedIcon else tab.unselectedIcon)
            (cell.getChildAt(1) as TextView).setTextColor(if (selected) Color.WHITE else UNSELECTED_TEXT_COLOR)
        }
    }

    companion object {
        /**
         * Alpha 0x99 is 153 of 255, white at about 60 percent opacity.
         */
        private val UNSELECTED_TEXT_COLOR = Color.parseColor("#99FFFFFF")
    }
}
