package com.weather.widget.briefing.ui.widget.tablayout

/**
 * Does nothing by default, so a caller overrides only what it needs.
 */
open class SimpleTabSelectListener : OnTabSelectListener {
    override fun onTabSelect(position: Int) {
    }

    /**
     * Unless this is overridden, a second tap on the current tab does nothing.
     */
    override fun onTabDoubleClick(position: Int) {
    }
}
