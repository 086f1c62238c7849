/*
 * Turns a platform geocoder Address into a GeoLocation with display names and creation and update
 * times set.
 */
package com.weather.widget.briefing.utils

import android.location.Address
import com.weather.widget.briefing.core.geo.GeoLocation

fun Address?.createGeoLocation(): GeoLocation? =
    when {
        this == null -> null
        else -> GeoLocation(this.latitude, this.longitude).apply {
            // Missing parts become empty strings, so a null admin area and a locality of "X" give
            // " X".
            this.cityName = "${this@createGeoLocation.adminArea ?: ""} ${this@createGeoLocation.locality ?: ""}"
            this.longName = this@createGeoLocation.getAddressLine(0) ?: ""
            // This reads the cityName set two lines above, so those two assignments must stay in
            // this order.
            this.shownAddressName =
                "${this@createGeoLocation.countryName ?: ""} ${this.cityName}"
            createTime = System.currentTimeMillis()
            updateTime = System.currentTimeMillis()
        }
    }
