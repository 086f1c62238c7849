package com.weather.widget.briefing.ui.flashing

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Fades in each city row as it is added to the "weather updating" list; the caller sets
 * addDuration.
 */
class CityAddItemAnimator : DefaultItemAnimator()
