/*
 * Maps a two-letter warning type code from IWarnIconAdapter to a drawable and a string resource
 * for showing a warning. The two lookups are separate tables that do not always pair the same
 * family. For example, WIND gets the fog icon but wind_weather text, and EXTREMELY_LOW_TEMPERATURE
 * gets the winter icon but cold_weather text. Unlisted codes behave differently in each table: the
 * icon lookup falls back to a generic warn_icon, while the text lookup returns null.
 */
package com.weather.widget.briefing.core.weather.weatherdata.icon

import com.weather.widget.briefing.R

class DefaultWarnIconAdapter : IWarnIconAdapter {


    /**
     * The explicit null branches give the same result as the else branch. A caller therefore
     * cannot tell a known code without text, such as EARTHQUAKE or CIVIL_DANGER, from an unknown
     * string.
     */
    override fun getIconDesRes(warnType: String): Int? {
        return when (warnType) {
            IWarnIconAdapter.EARTHQUAKE -> null
            IWarnIconAdapter.EVACUATION -> null
            IWarnIconAdapter.FLOOD -> R.string.flooding
            IWarnIconAdapter.VOLCANO -> null
            IWarnIconAdapter.COASTAL_EVENT -> R.string.flooding
            // AVALANCHE, RAIN and THUNDERSTORM all share the marine text.
            IWarnIconAdapter.AVALANCHE -> R.string.marine
            IWarnIconAdapter.WATERWAY_ICE -> R.string.winter_weather
            IWarnIconAdapter.EXTREMELY_HIGH_TEMPERATURE -> R.string.excessive_heat
            IWarnIconAdapter.EXTREMELY_LOW_TEMPERATURE -> R.string.cold_weather
            IWarnIconAdapter.HIGH_WAVES -> R.string.flooding
            IWarnIconAdapter.SMOKE_OR_SMOG -> R.string.fog_weather
            IWarnIconAdapter.FOG_CAUSING_LIMITED_VISIBILITY -> R.string.fog_weather
            IWarnIconAdapter.DUST_STORM_OR_SANDSTORM -> R.string.wind_weather
            IWarnIconAdapter.TSUNAMI -> R.string.flooding
            IWarnIconAdapter.HAZARDOUS_MATERIALS -> R.string.fog_weather
            IWarnIconAdapter.WIND -> R.string.wind_weather
            IWarnIconAdapter.HIGH_UV -> R.string.tropical
            IWarnIconAdapter.SHELTER_IN_PLACE -> null
            IWarnIconAdapter.AIR_QUALITY_LOW -> R.string.severe_weather
            IWarnIconAdapter.FIRE_DANGER -> R.string.fire_weather
            IWarnIconAdapter.RADIOLOGICAL_HAZARD_LOSS -> null
            IWarnIconAdapter.VOLCANIC_ASHFALL -> null
            IWarnIconAdapter.CIVIL_DANGER -> null
            IWarnIconAdapter.RAIN -> R.string.marine
            IWarnIconAdapter.THUNDERSTORM -> R.string.marine
            IWarnIconAdapter.SNOW -> R.string.winter_weather
            IWarnIconAdapter.ICE_DANGER -> R.string.winter_weather
            IWarnIconAdapter.NO_ALERTS -> null
            IWarnIconAdapter.NOT_COVERED -> null
            IWarnIconAdapter.NOT_AVAILABLE -> null
            IWarnIconAdapter.OTHER_OR_UNKNOWN -> null
            IWarnIconAdapter.LOW_WATER_LEVEL -> null
            else -> null
        }
    }

    /**
     * Only NO_ALERTS and NOT_AVAILABLE return null. Every other string falls to warn_icon,
     * including codes missing from this table such as EARTHQUAKE or NOT_COVERED and the empty
     * default type of WeatherWarning. For example, "EA" gives warn_icon and "OK" gives null.
     */
    override fun getIconRes(warnType: String): Int? {
        return when (warnType) {
            IWarnIconAdapter.FLOOD -> R.drawable.warn_icon_flooding
            IWarnIconAdapter.COASTAL_EVENT -> R.drawable.warn_icon_flooding
            IWarnIconAdapter.AVALANCHE -> R.drawable.warn_icon_marine
            IWarnIconAdapter.WATERWAY_ICE -> R.drawable.warn_icon_winter
            IWarnIconAdapter.EXTREMELY_HIGH_TEMPERATURE -> R.drawable.warn_icon_excessive
            IWarnIconAdapter.EXTREMELY_LOW_TEMPERATURE -> R.drawable.warn_icon_winter
            IWarnIconAdapter.HIGH_WAVES -> R.drawable.warn_icon_flooding
            IWarnIconAdapter.SMOKE_OR_SMOG -> R.drawable.warn_icon_fog
            IWarnIconAdapter.FOG_CAUSING_LIMITED_VISIBILITY -> R.drawable.warn_icon_fog
            IWarnIconAdapter.DUST_STORM_OR_SANDSTORM -> R.drawable.warn_icon_fog
            IWarnIconAdapter.TSUNAMI -> R.drawable.warn_icon_flooding
            IWarnIconAdapter.HAZARDOUS_MATERIALS -> R.drawable.warn_icon_fog
            // WIND shares the fog icon with smog, dust, hazardous materials and low air quality.
            IWarnIconAdapter.WIND -> R.drawable.warn_icon_fog
            IWarnIconAdapter.HIGH_UV -> R.drawable.warn_icon_tropical
            IWarnIconAdapter.AIR_QUALITY_LOW -> R.drawable.warn_icon_fog
            IWarnIconAdapter.FIRE_DANGER -> R.drawable.warn_icon_fire
            IWarnIconAdapter.RAIN -> R.drawable.warn_icon_marine
            IWarnIconAdapter.THUNDERSTORM -> R.drawable.warn_icon_marine
            // SNOW takes the marine icon here, while its text from getIconDesRes is
            // winter_weather.
            IWarnIconAdapter.SNOW -> R.drawable.warn_icon_marine
            IWarnIconAdapter.ICE_DANGER -> R.drawable.warn_icon_winter
            IWarnIconAdapter.NO_ALERTS -> null
            IWarnIconAdapter.NOT_AVAILABLE -> null
            else -> R.drawable.warn_icon
        }
    }
}
