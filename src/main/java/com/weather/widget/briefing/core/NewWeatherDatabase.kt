/*
 * Defines the Room database that holds the geo_location and city weather tables, with
 * CityWeatherConverters handling the CityWeather columns. getInstance builds one database lazily
 * and hands it out. Callers reach the tables only through the two DAO accessors, so they must get
 * the database first.
 */
package com.weather.widget.briefing.core

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.geo.GeoLocationDao
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.db.CityWeatherConverters
import com.weather.widget.briefing.core.weather.db.CityWeatherDao

@Database(entities = [GeoLocation::class, CityWeather::class], version = 3, exportSchema = false)
@TypeConverters(CityWeatherConverters::class)
abstract class NewWeatherDatabase : RoomDatabase() {
    companion object {
        /**
         * Building happens inside the lock, so concurrent first calls create one database. The
         * application context is used so the cached instance does not keep an Activity alive.
         */
        fun getInstance(context: Context): NewWeatherDatabase {
            synchronized(lock) {
                if (instance == null)
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        NewWeatherDatabase::class.java,
                        "NewWeather.db"
                    ).build()

                return instance ?: throw NullPointerException()
            }

        }

        private var instance: NewWeatherDatabase? = null
        private val lock = Any()
    }

    abstract fun geoLocationDao(): GeoLocationDao

    abstract fun cityWeatherDao(): CityWeatherDao
}
