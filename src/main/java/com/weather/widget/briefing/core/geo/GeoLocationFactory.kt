/*
 * Returns GeoLocationManager.instance instead of constructing a new manager.
 */
package com.weather.widget.briefing.core.geo

object GeoLocationFactory {

    fun createGeoLocationManager(): IGeoLocationManager {
        return GeoLocationManager.instance
    }
}
