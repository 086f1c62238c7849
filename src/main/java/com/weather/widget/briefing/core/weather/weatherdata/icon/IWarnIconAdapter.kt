/*
 * Declares the two lookups from a warning type code to resource ids, and the two-letter codes that
 * a warning's type string is matched against. Matching in the default implementation is exact
 * string equality, so case matters: "fl" is not FLOOD.
 */
package com.weather.widget.briefing.core.weather.weatherdata.icon

interface IWarnIconAdapter {

    companion object {
        /**
         * Earthquake
         */
        const val EARTHQUAKE = "EA"
        const val EVACUATION = "EV"

        /**
         * Flood
         */
        const val FLOOD = "FL"

        /**
         * Volcano
         */
        const val VOLCANO = "VO"
        const val COASTAL_EVENT = "CE"
        const val AVALANCHE = "AV"
        const val WATERWAY_ICE = "IM"

        /**
         * Extreme heat
         */
        const val EXTREMELY_HIGH_TEMPERATURE = "TH"
        const val EXTREMELY_LOW_TEMPERATURE = "TL"

        /**
         * High Wave
         */
        const val HIGH_WAVES = "HW"
        const val SMOKE_OR_SMOG = "SM"
        const val FOG_CAUSING_LIMITED_VISIBILITY = "FO"
        const val DUST_STORM_OR_SANDSTORM = "DU"
        const val TSUNAMI = "TU"
        const val HAZARDOUS_MATERIALS = "HM"
        const val WIND = "WI"
        const val HIGH_UV = "UV"

        /**
         * Shelter in place
         */
        const val SHELTER_IN_PLACE = "SP"
        const val AIR_QUALITY_LOW = "AQ"
        const val FIRE_DANGER = "FD"
        const val RADIOLOGICAL_HAZARD_LOSS = "RH"
        const val VOLCANIC_ASHFALL = "AS"
        const val CIVIL_DANGER = "CD"

        /**
         * Others
         */
        const val RAIN = "RA"
        const val THUNDERSTORM = "TS"
        const val SNOW = "SN"
        const val ICE_DANGER = "IC"
        /**
         * NO_ALERTS and NOT_AVAILABLE are the only codes for which the default icon lookup returns
         * null.
         */
        const val NO_ALERTS = "OK"
        const val NOT_COVERED = "NC"
        const val NOT_AVAILABLE = "NA"
        const val OTHER_OR_UNKNOWN = "OT"
        const val LOW_WATER_LEVEL = "LW"
    }

    /**
     * With SOURCE retention this annotation exists only in source and is not kept in compiled
     * output.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class WeatherWarnIcon


    /**
     * Returns a drawable id, or null when the type should show no icon.
     */
    fun getIconRes(warnType: String): Int?

    fun getIconDesRes(warnType: String): Int?
}
