package com.weather.widget.briefing.core.weather.weatherdata

import kotlin.math.abs

data class AddressLId(var l_id: Long = -999L,
                      var lat: Float = -999f,
                      var lng: Float = -999f) {

    companion object {
        private const val L_ID_USE_SPACE = 0.05
    }

    // The stored id is only reused when the given position is close to the stored one
    fun getLid(lat: Float, lng: Float): Long {
        // Reuse needs a positive id and both axes within 0.05 degrees, e.g. stored 30.00 against
        // 30.04 matches but 30.06 does not.
        if (l_id > 0 &&
                abs(this.lat - lat) <= L_ID_USE_SPACE &&
                abs(this.lng - lng) <= L_ID_USE_SPACE) {
            return l_id
        }
        // -999 is the shared "no id" marker, also the field default.
        return -999L
    }
}
