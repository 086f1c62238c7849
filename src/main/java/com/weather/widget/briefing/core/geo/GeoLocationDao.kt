/*
 * Room DAO for the geo_location table. It saves and updates rows, reads the located, primary and
 * in-use entries, and finds the newest stored row inside an inclusive coordinate box with the same
 * lang and an updateTime after limitTime.
 */
package com.weather.widget.briefing.core.geo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface GeoLocationDao {
    /**
     * Returns the new row id. With REPLACE, a row that clashes on the unique lat, lng, lang index
     * is removed first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(geoLocation: GeoLocation): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateGeo(newGeo: GeoLocation)

    /**
     * limit 1 returns an unspecified row if several carry the flag. removePrimarily clears every
     * primary row, so call it before marking a new primary to keep a single one.
     */
    @Query("select * from ${GeoLocation.TABLE_NAME} where isLocateData = 1 limit 1")
    fun getLocate(): GeoLocation?

    @Query("select * from ${GeoLocation.TABLE_NAME} where isPrimarily = 1 limit 1")
    fun getPrimarily(): GeoLocation?

    @Query("update ${GeoLocation.TABLE_NAME} set isPrimarily = 0 where isPrimarily = 1")
    fun removePrimarily()

    @Query("select * from ${GeoLocation.TABLE_NAME} where id = :id ")
    fun findById(id: Long): GeoLocation?

    @Query("select * from ${GeoLocation.TABLE_NAME} where inUse = 1 order by updateTime desc, createTime desc ")
    fun getGeoInUse(): MutableList<GeoLocation>

    /**
     * 最优化查找
     */
    @Query("select * from ${GeoLocation.TABLE_NAME} where lat <= :latS + :latLngDeviation and lat >= :latS - :latLngDeviation and lng <= :lngS + :latLngDeviation and lng >= :lngS - :latLngDeviation and lang = :langS and updateTime > :limitTime order by  updateTime desc limit 1")
    fun findByLatLng(latS: Double, lngS: Double, langS: String, latLngDeviation: Double,limitTime:Long): GeoLocation?
}
