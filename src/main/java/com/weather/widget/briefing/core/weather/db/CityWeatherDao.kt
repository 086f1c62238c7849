/*
 * Room DAO for CityWeather rows, offering suspend and blocking forms of inserts, deletes and
 * lookups by cityId.
 */
package com.weather.widget.briefing.core.weather.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CityWeatherDao {
    /**
     * REPLACE triggers only on the primary key id; while id is still 0 a new id and row are
     * generated, and that row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(data: CityWeather): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSync(data: CityWeather): Long

    /**
     * Matches on the primary key id and returns the number of rows removed.
     */
    @Delete
    fun deleteWeather(data: CityWeather): Int

    @Insert(entity = CityWeather::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSeveral(dataList: List<CityWeather>)

    /**
     * Several rows may share a cityId, so this returns the one with the highest id.
     */
    @Query(value = "SELECT * FROM CityWeather WHERE cityId =:cityId order by id desc limit 1")
    suspend fun getByCityId(cityId: Long): CityWeather?

    @Query(value = "SELECT * FROM CityWeather WHERE cityId =:cityId order by id desc limit 1")
    fun getByCityIdSync(cityId: Long): CityWeather?

    @Query(value = "SELECT * FROM CityWeather WHERE cityId IN (:cityIds) order by id desc limit 1")
    fun getByCityIdsSync(cityIds: List<Long>): List<CityWeather>

    @Query(value = "SELECT * FROM CityWeather WHERE cityId IN (:cityIds) order by id desc limit 1")
    suspend fun getByCityIds(cityIds: List<Long>): List<CityWeather>
}
