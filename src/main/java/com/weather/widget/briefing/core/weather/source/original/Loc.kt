/*
 * Holds one location record. converterAddressLId copies only its id, latitude and longitude into a
 * new AddressLId.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.weather.widget.briefing.core.weather.weatherdata.AddressLId

data class Loc(
    val adm1: String,
    val cc: String,
    val lat: Float,
    val lid: Long,
    val lon: Float,
    val name: String,
    val now: String,
    val tz: String,
    val tzname: String,
    val tzoffset: Int
) {
    fun converterAddressLId(): AddressLId {
        val aid = AddressLId()
        aid.l_id = lid
        aid.lat = lat
        aid.lng = lon
        return aid
    }
}
