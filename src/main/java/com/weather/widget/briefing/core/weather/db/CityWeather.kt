package com.weather.widget.briefing.core.weather.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData

@Entity
data class CityWeather(
    var cityId: Long,
    var geoLocation: GeoLocation?,
    var weatherData: WeatherData?
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L

    fun canUse(): Boolean = weatherData != null && geoLocation != null

    companion object {
        fun emptyValue(): CityWeather {
            // Placeholder with cityId -1 and no data, so canUse() is false for it.
            return CityWeather(-1L, null, null)
        }
    }
}
