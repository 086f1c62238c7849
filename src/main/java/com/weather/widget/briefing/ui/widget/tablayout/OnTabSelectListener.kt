package com.weather.widget.briefing.ui.widget.tablayout

/**
 * Both callbacks get the position of the tapped tab.
 */
interface OnTabSelectListener {
    /**
     * A tap on a tab other than the current one; it is current by the time this runs.
     */
    fun onTabSelect(position: Int)

    /**
     * A tap on the tab that is already current.
     */
    fun onTabDoubleClick(position: Int)
}
