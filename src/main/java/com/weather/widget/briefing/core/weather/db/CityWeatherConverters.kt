/*
 * Room type converters that store the WeatherData and GeoLocation columns as Gson JSON text and
 * parse them back on read.
 */
package com.weather.widget.briefing.core.weather.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData

class CityWeatherConverters {
    @TypeConverter
    fun weatherData2String(weatherData: WeatherData?): String {
        // Gson writes a null value as the text null, which parses back to null.
        return Gson().toJson(weatherData)
    }
    @TypeConverter
    fun string2WeatherData(jsonString: String): WeatherData? {
        // Malformed JSON reads as null instead of throwing, so canUse() then reports the row as
        // unusable.
        return try {
            Gson().fromJson(jsonString, WeatherData::class.java)
        } catch (e: Exception) {
            null
        }
    }
    @TypeConverter
    fun geoLocation2String(geolocation: GeoLocation?): String {
        return Gson().toJson(geolocation)
    }
    @TypeConverter
    fun string2GeoLocation(jsonString: String): GeoLocation? {
        return try {
            Gson().fromJson(jsonString, GeoLocation::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
