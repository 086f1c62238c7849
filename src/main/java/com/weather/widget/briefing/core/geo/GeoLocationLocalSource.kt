/*
 * Keeps the app's stored geo locations in the local database and manages three flags on each row:
 * in use, primary and located. Callers reach it through the lazily built singleton, which fetches
 * the DAO once; every read and write goes straight through that DAO. Adding or removing a place
 * goes through changeInUse, which finds the stored row by id or by a nearby, recent match and then
 * updates or inserts it. refreshLocate keeps one located row current, either updating it in place
 * or retiring it and inserting a new one while carrying the primary flag across.
 */
package com.weather.widget.briefing.core.geo

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.NewWeatherDatabase
import com.weather.widget.briefing.utils.Logs

class GeoLocationLocalSource private constructor() {

    private val TAG = "GeoLocationLocalSource"

    private val geoDao: GeoLocationDao =
            NewWeatherDatabase.getInstance(AppContext.context).geoLocationDao()

    companion object {
        // SYNCHRONIZED lazy init builds one instance on first access; the constructor is private,
        // so this is the only way in, and that first access also requests the database instance
        // through AppContext.context.
        val instance: GeoLocationLocalSource by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GeoLocationLocalSource() }
    }

    fun getFromDb(gps: GeoLocation, deviation: Double, cacheMaxAge: Long) : GeoLocation? {
        // Cutoff for how old a cached row may be: with now at 1,000,000 ms and cacheMaxAge at
        // 600,000, rows are matched against 400,000. deviation is passed to the DAO unchanged.
        val createTime = System.currentTimeMillis() - cacheMaxAge
        val result =  geoDao.findByLatLng(gps.lat, gps.lng, gps.lang, deviation, createTime)
        Logs.d(TAG, "getFromDb -> result:[$result]")
        return result
    }

    fun saveToDb(geo: GeoLocation) {
        // Invalid locations are only logged, never written.
        if (geo.isValid()) {
            // A zero createTime means the row was never stamped, so both times get now; otherwise
            // a missing updateTime falls back to createTime, so updateTime is set on each row
            // saved here.
            if (geo.createTime == 0L) {
                geo.createTime = System.currentTimeMillis()
                geo.updateTime = geo.createTime
            } else {
                if (geo.updateTime == 0L) geo.updateTime = geo.createTime
            }

            geoDao.save(geo)
            Logs.d(TAG, "saveToDb : geo=[$geo]")
        } else {
            Logs.d(TAG, "saveToDb : geo is inValid ; geo=[$geo]")
        }
    }

    /**
     * Returns the stored row's id on update, the DAO's save result on insert, and null for an
     * invalid geo or when nothing matches and inUseB is false.
     */
    private fun changeInUse(geo: GeoLocation, inUseB: Boolean, deviation: Double?, cacheMaxAge: Long?) : Long? {

        if (geo.isValid()) {
            var result : Long? = null
            val  storedGeo: GeoLocation?
            if (geo.id == 0L) {
                storedGeo = getFromDb(geo, deviation!!, cacheMaxAge!!)
            } else {
                storedGeo = geoDao.findById(geo.id)
            }
            if (storedGeo != null) {
                // 数据库中已经存在
                // 需要删除主位置
                if ((storedGeo.isPrimarily) && !inUseB) {
                    // 将"当前位置"变为主位置
                    val locateGeo = geoDao.getLocate()
                    // The located row takes the primary flag before this row is updated below, so
                    // a removed primary hands over to it when one exists.
                    if (locateGeo != null) {
                        setPrimarily(locateGeo)
                    }
                }

                // 更新geo
                geoDao.updateGeo(
                        storedGeo.apply {
                            lat = geo.lat
                            lng = geo.lng
                            lang = geo.lang
                            cityName = geo.cityName
                            longName = geo.longName
                            placeId = geo.placeId
                            types = geo.types
                            shownAddressName = geo.shownAddressName
                            source = geo.source
                            updateTime = geo.updateTime
                            inUse = inUseB
                            // A row re-added as in use keeps its primary flag; a removed row loses
                            // it (the located row, if any, took it above). Primary status is
                            // granted only on insert when no primary exists, or through
                            // setPrimarily.
                            isPrimarily = isPrimarily && inUseB
                        }
                )
                result = storedGeo.id
            }else {
                if(inUseB) {
                    // 不存在,需要添加
                    if (getPrimarily() == null) {
                        // A new in-use place inserted while no row is primary becomes primary.
                        result = geoDao.save(geo.apply {
                            inUse = inUseB
                            isPrimarily = true
                        })
                    } else {
                        result = geoDao.save(geo.apply {
                            inUse = inUseB
                        })
                    }
                }

            }
            return result
        }else{
            return null
        }
    }

    fun addInUse(geo: GeoLocation, deviation: Double, cacheMaxAge: Long): Long? {
        // If either timestamp is zero, both are reset to now. saveToDb differs here: it would keep
        // a non-zero createTime, but createTime 500 with updateTime 0 becomes now for both here.
        if((geo.createTime == 0L) || (geo.updateTime == 0L)){
            geo.apply {
                geo.createTime = System.currentTimeMillis()
                geo.updateTime = geo.createTime
            }
        }
        return changeInUse(geo, true, deviation, cacheMaxAge)
    }

    fun removeInUse(geo: GeoLocation) {
        changeInUse(geo, false, null, null)
    }

    /**
     * Never returns null; a null from the DAO yields an empty list.
     */
    fun getAllInUse(): List<GeoLocation> {
        val list = arrayListOf<GeoLocation>()
        val geoInUseList =  geoDao.getGeoInUse()
        if (geoInUseList != null) {
            list.addAll(geoInUseList)
        }
        return list
    }

    fun getPrimarily(): GeoLocation? = geoDao.getPrimarily()

    fun getLocate(): GeoLocation? = geoDao.getLocate()

    fun setPrimarily(geo: GeoLocation) {
        // Clearing runs first so that the flag written to geo by updateGeo below is not undone;
        // geo is also marked in use at the same time.
        geoDao.removePrimarily()
        geo.apply {
            geo.isPrimarily = true
            geo.inUse = true
        }
        geoDao.updateGeo(geo)
    }

    fun refreshLocate(locateGeo: GeoLocation) {
        Logs.d(TAG, "refreshLocate -> begin : locateGeo = " +locateGeo.toString())
        val oldLocateGeo = geoDao.getLocate()
        if(oldLocateGeo != null) {
            Logs.d(TAG, "refreshLocate -> oldLocateGeo = " +oldLocateGeo.toString())
            // sameAs decides between updating the existing located row in place and replacing it
            // with a new row.
            if(oldLocateGeo.sameAs(locateGeo)) {
                Logs.d(TAG, "refreshLocate -> oldLocateGeo sameAs locateGeo ")
                // 更新旧数据
                geoDao.updateGeo(
                        oldLocateGeo.apply {
                            lat = locateGeo.lat
                            lng = locateGeo.lng
                            lang = locateGeo.lang
                            cityName = locateGeo.cityName
                            longName = locateGeo.longName
                            placeId = locateGeo.placeId
                            types = locateGeo.types
                            shownAddressName = locateGeo.shownAddressName
                            source = locateGeo.source
                            updateTime = locateGeo.updateTime
                            isLocateData = oldLocateGeo.isLocateData
                            isPrimarily = oldLocateGeo.isPrimarily
                            inUse = oldLocateGeo.inUse
                        }
                )
                // The caller's object gets the stored row's id and flags, so it mirrors the
                // database after the update.
                locateGeo.id = oldLocateGeo.id
                locateGeo.isLocateData = oldLocateGeo.isLocateData
                locateGeo.isPrimarily = oldLocateGeo.isPrimarily
                locateGeo.inUse = oldLocateGeo.inUse
            } else {
                // 保存新数据，并把旧数据的[ isLocateData=false  isPrimarily=false  inUse=false ]
                Logs.d(TAG, "refreshLocate -> oldLocateGeo not sameAs locateGeo . update oldLocateGeo [isLocateData = false ; isPrimarily = false ; inUse = false]")
                // Read before the old row is demoted below, so the new located row inherits
                // whatever primary status the old one had.
                val primarily = oldLocateGeo.isPrimarily
                geoDao.updateGeo(oldLocateGeo.apply {
                    isLocateData = false
                    isPrimarily = false
                    inUse = false
                })
                Logs.d(TAG, "refreshLocate -> save locateGeo . [isLocateData = true ; isPrimarily = true ; inUse = true]")
                val locateId = geoDao.save(locateGeo.apply {
                    isLocateData = true
                    isPrimarily = primarily
                    inUse = true
                })
                // locateGeo now carries the new row's id returned by save.
                locateGeo.id = locateId
            }
        } else {
            Logs.d(TAG, "refreshLocate -> don't have oldLocateGeo")
            // 1、保存
            // 2、isLocateData = true
            // 3、inUse = true
            Logs.d(TAG, "refreshLocate -> save locateGeo . [isLocateData = true ; isPrimarily = true ; inUse = true]")
            // With no locate row yet, the first located position becomes primary only if no other
            // row already holds the flag.
            val locateId = geoDao.save(locateGeo.apply {
                isLocateData = true
                isPrimarily = getPrimarily() == null
                inUse = true
            })
            locateGeo.id = locateId
        }
    }

}
