package com.weather.widget.briefing.ui.widget.tablayout

import androidx.annotation.DrawableRes

/**
 * One tab of [CommonTabLayout]: its title and the icons for the selected and unselected state.
 */
data class TabEntity(
    val title: String,
    @DrawableRes val selectedIcon: Int,
    @DrawableRes val unselectedIcon: Int
)
