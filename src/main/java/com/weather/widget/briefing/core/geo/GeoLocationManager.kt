/*
 * Turns the device's position into a GeoLocation and keeps the saved city list, built on a local
 * and a remote source. A lookup takes the last known fix from LocationManager. It then tries the
 * in-memory cache, the platform Geocoder, the local database and the network API in that order,
 * stopping at the first hit. With no fix it asks the remote source by IP instead. Each hit except
 * a cache hit goes to refreshLocate and into the cache. Each stage writes its code into
 * currentStatus and notifies statusChangedListener, and lookups and searches are refused while
 * that code is non-zero; callback variants run on executors, Sync variants on the caller's thread.
 */
package com.weather.widget.briefing.core.geo

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import com.google.gson.Gson
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.createGeoLocation
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Only one object exists, reached through instance, so action, the cache, the status and the
 * listener are shared by every caller in the process.
 */
class GeoLocationManager private constructor() : IGeoLocationManager {

    companion object {
        /**
         * Whichever of these two is current is passed unchanged to getLocationByNet as its second
         * argument.
         */
        const val ACTION_AUTO = "auto"
        const val ACTION_HAND = "hand"

        var RESULT_CODE_SUC = -1
        var RESULT_CODE_ERROR_UNKNOWN = 1
        var RESULT_CODE_ERROR_API = 2
        var RESULT_CODE_ERROR_NET = 3

        /**
         * Created on first access; the SYNCHRONIZED mode makes every thread get the same object
         * even if several touch instance at once.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GeoLocationManager()
        }
    }

    private val TAG = "GeoLocationManager"

    // 0 空闲，1 定位/geocoder，3 读缓存/本地库，5 网络api，6 ipcity，7 搜索
    @Volatile
    private var currentStatus = 0
        set(value) {
            // Written from the executor threads and from Sync callers alike; @Volatile makes each
            // write visible to readers of status on other threads.
            field = value
        }

    /**
     * Keyed by latitude alone, with an initial capacity of 20. Two places with the same latitude
     * share one slot, and the later put replaces the earlier one. Nothing in this class removes
     * entries, so expired ones stay until overwritten.
     */
    private val cacheGeo = ConcurrentHashMap<Double, GeoLocation>(
            20, 0.75f)

    private val geoRemoteSource = GeoLocationRemoteSource.instance
    private val geoLocalSource = GeoLocationLocalSource.instance

    /**
     * Lookups and searches submitted through callbacks queue here and run one at a time, in the
     * order they were submitted.
     */
    private val geoThreadPool = Executors.newSingleThreadExecutor()
    /**
     * List edits run here, so they can overlap each other and a lookup running on geoThreadPool.
     */
    private val diskThreadPool = Executors.newCachedThreadPool()

    /**
     * Set by auto() or hand() and read only when the network stage runs. Because the object is
     * shared, the value stays in force for later lookups until it is changed again.
     */
    private var action = ACTION_AUTO

    /**
     * Returns this so the mode can be chained onto a call, as in
     * instance.hand().getGeoLocation(callback).
     */
    override fun auto(): GeoLocationManager {
        this.action = ACTION_AUTO
        return this
    }

    override fun hand(): GeoLocationManager {
        this.action = ACTION_HAND
        return this
    }

    // 带回调的获取经纬度对应的城市信息接口
    override fun getGeoLocation(callback: IGeoLocationManager.Callback) {
        // The busy check applies only while AppContext counts at least one activity. With
        // activityCount at 0 a new lookup is queued even while another is running. The message
        // chosen below has no case for 7, so a running search reports an empty text.
        if (currentStatus > 0 && AppContext.mAppContext.activityCount != 0) {
            Logs.d(TAG, "getGeoLocation -> fail : status == $currentStatus")
            callback.onFail(IGeoLocationManager.ERROR_CODE_IS_RUNNING,
                    when (currentStatus) {
                        1 -> "GPS定位中..."
                        3 -> "正在读缓存..."
                        5 -> "正在使用geocoding..."
                        6 -> "正在使用ipcity..."
                        else -> ""
                    }, null)
            return
        }
        // Trace with a fix found, a cache miss, a Geocoder failure and a database hit: the
        // listener sees 1 (fix), 3 (cache), 1 (Geocoder), 3 (database), then 0.
        geoThreadPool.execute(Runnable {
            val gpsLatLng = getLocationForAndroid()
            if (gpsLatLng != null) {
                // 2. 首先从内存缓存尝试着获取
                val cacheResult = getFromCache(gpsLatLng)
                if (cacheResult != null) {
                    callback.onSuccess(cacheResult)
                    currentStatus = 0
                    statusChangedListener?.onStatusChanged(currentStatus)
                    return@Runnable
                }
                // 3. 再从geocoding的api尝试着去获取
                getGeoByGeocoderAndGoOn(gpsLatLng, callback)
            } else {
                // No last known fix from any provider, so the position and city come from the
                // remote IP lookup, and that result is stored like any other hit.
                currentStatus = 6
                statusChangedListener?.onStatusChanged(currentStatus)
                val netLatLng = geoRemoteSource.getLocationByIp()
                if (netLatLng != null) {
                    geoLocalSource.refreshLocate(netLatLng)
                    addToCache(netLatLng)
                    callback.onSuccess(netLatLng)
                } else {
                    callback.onFail(IGeoLocationManager.ERROR_CODE_GEO_IP_ERROR, "通过网络定位失败", null)
                }
                // Reset on both outcomes, so a failed IP lookup leaves the manager idle for the
                // next call.
                currentStatus = 0
                statusChangedListener?.onStatusChanged(currentStatus)
            }
        })
    }

    // 同步的获取经纬度对应的城市信息接口
    override fun getGeoLocationSync(): GeoLocation? {
        // A busy manager returns null here, the same value a lookup that failed at every stage
        // returns, so callers cannot tell the two apart.
        if (currentStatus > 0 && AppContext.mAppContext.activityCount != 0) {
            Logs.d(TAG, "getGeoLocationSync -> fail : status == $currentStatus")
            return null
        }
        // Every stage below, including the Geocoder and the network calls, blocks the calling
        // thread until it finishes.
        val gpsLatLng = getLocationForAndroid()
        if (gpsLatLng != null) {
            // 2. 首先从内存缓存尝试着获取
            val cacheResult = getFromCache(gpsLatLng)
            if (cacheResult != null) {
                currentStatus = 0
                statusChangedListener?.onStatusChanged(currentStatus)
                return cacheResult
            }
            // 3. 再从geocoding的api尝试着去获取
            return getGeoByGeocoderAndGoOnSync(gpsLatLng)
        } else {
            currentStatus = 6
            statusChangedListener?.onStatusChanged(currentStatus)
            val netLatLng = geoRemoteSource.getLocationByIp()
            if (netLatLng != null) {
                geoLocalSource.refreshLocate(netLatLng)
                addToCache(netLatLng)
            } else {
                Logs.d(TAG, "getGeoLocationSync -> fail : 通过网络定位失败")
            }
            currentStatus = 0
            statusChangedListener?.onStatusChanged(currentStatus)
            return netLatLng
        }
    }

    // 带回调的搜索关键字对应的城市信息接口
    override fun searchGeoLocation(keyword: String, callback: IGeoLocationManager.SearchCallback) {
        // Unlike the location guard, this one ignores activityCount and refuses whenever any stage
        // is running.
        if (currentStatus > 0) {
            Logs.d(TAG, "searchGeoLocation -> fail : status == $currentStatus")
            callback.onFail(IGeoLocationManager.ERROR_CODE_IS_RUNNING,
                    when (currentStatus) {
                        1 -> "GPS定位中..."
                        3 -> "正在读缓存..."
                        5 -> "正在使用geocoding..."
                        6 -> "正在使用ipcity..."
                        else -> ""
                    }, null)
            return
        }
        geoThreadPool.execute(Runnable {
            // The status is set only once the task starts. Two searches submitted back to back
            // both see 0 at the guard and then run one after the other on the single thread.
            currentStatus = 7
            statusChangedListener?.onStatusChanged(currentStatus)
            val result = geoRemoteSource.getLocationBySearch(keyword)
            callback.onSearchResult(result)
            currentStatus = 0
            statusChangedListener?.onStatusChanged(currentStatus)
        })
    }

    // 同步的搜索关键字对应的城市信息接口
    override fun searchGeoLocationSync(keyword: String): List<GeoLocation> {
        // When busy, the empty list is returned, the same as a search that matched nothing.
        val result = mutableListOf<GeoLocation>()
        if (currentStatus > 0) {
            Logs.d(TAG, "searchGeoLocationSync -> fail : status == $currentStatus")
            return result
        }
        currentStatus = 7
        statusChangedListener?.onStatusChanged(currentStatus)
        result.addAll(geoRemoteSource.getLocationBySearch(keyword))
        currentStatus = 0
        statusChangedListener?.onStatusChanged(currentStatus)
        return result
    }

    private fun getGeoByGeocoderAndGoOn(gpsLocation: GeoLocation, callback: IGeoLocationManager.Callback) {
        // A Geocoder hit ends the chain; a miss, whether from an empty answer or an exception,
        // falls through to the database.
        val geoResult = getGeoByGeocoder(gpsLocation)
        if (geoResult != null) {
            geoLocalSource.refreshLocate(geoResult)
            addToCache(geoResult)
            callback.onSuccess(geoResult)
            currentStatus = 0
            statusChangedListener?.onStatusChanged(currentStatus)
        } else {
            // 4. 再从本地数据库中尝试着去获取
            getGeoFromDbAndGoOn(gpsLocation, callback)
        }
    }

    private fun getGeoByGeocoderAndGoOnSync(gpsLocation: GeoLocation): GeoLocation? {
        val geoResult = getGeoByGeocoder(gpsLocation)
        if (geoResult != null) {
            geoLocalSource.refreshLocate(geoResult)
            addToCache(geoResult)
            currentStatus = 0
            statusChangedListener?.onStatusChanged(currentStatus)
            Logs.d(TAG, "getGeoByGeocoderAndGoOnSync -> success")
            return geoResult
        } else {
            Logs.d(TAG, "getGeoByGeocoderAndGoOnSync -> fail")
            // 4. 再从本地数据库中尝试着去获取
            return getGeoFromDbAndGoOnSync(gpsLocation)
        }
    }

    private fun getGeoFromDbAndGoOn(gpsLocation: GeoLocation, callback: IGeoLocationManager.Callback) {
        currentStatus = 3
        statusChangedListener?.onStatusChanged(currentStatus)
        // latLngDeviation and cacheMaxAge are passed through, so the database stage applies the
        // same nearness and age rules the manager exposes.
        var geoResult = geoLocalSource.getFromDb(gpsLocation, latLngDeviation, cacheMaxAge)
        if (geoResult != null) {
            geoLocalSource.refreshLocate(geoResult)
            addToCache(geoResult)

            callback.onSuccess(geoResult)

            currentStatus = 0
            statusChangedListener?.onStatusChanged(currentStatus)
        } else {
            // 5. 再从网络api尝试着去获取
            getGeoByNetAndGoOn(gpsLocation, callback)
        }
    }

    private fun getGeoFromDbAndGoOnSync(gpsLocation: GeoLocation): GeoLocation? {
        currentStatus = 3
        statusChangedListener?.onStatusChanged(currentStatus)
        var geoResult = geoLocalSource.getFromDb(gpsLocation, latLngDeviation, cacheMaxAge)
        if (geoResult != null) {
            geoLocalSource.refreshLocate(geoResult)
            addToCache(geoResult)

            currentStatus = 0
            statusChangedListener?.onStatusChanged(currentStatus)
            return geoResult
        } else {
            // 5. 再从网络api尝试着去获取
            return getGeoByNetAndGoOnSync(gpsLocation)
        }
    }

    private fun getGeoByNetAndGoOn(gpsLocation: GeoLocation, callback: IGeoLocationManager.Callback) {
        currentStatus = 5
        statusChangedListener?.onStatusChanged(currentStatus)
        // Last stage of the chain: whatever comes back here decides whether the callback gets
        // onSuccess or onFail with ERROR_CODE_GEO_NET_ERROR.
        var geoResult = geoRemoteSource.getLocationByNet(gpsLocation, action)
        if (geoResult != null) {
            geoLocalSource.refreshLocate(geoResult)
            addToCache(geoResult)

            callback.onSuccess(geoResult)
        } else {
            callback.onFail(IGeoLocationManager.ERROR_CODE_GEO_NET_ERROR, "GeoApi获取位置信息失败", null)
        }
        // Reset after either outcome because no later stage exists to do it.
        currentStatus = 0
        statusChangedListener?.onStatusChanged(currentStatus)
    }

    private fun getGeoByNetAndGoOnSync(gpsLocation: GeoLocation): GeoLocation? {
        currentStatus = 5
        statusChangedListener?.onStatusChanged(currentStatus)
        // As in the callback path, a null here is returned as is after the status is reset.
        var geoResult = geoRemoteSource.getLocationByNet(gpsLocation, action)
        if (geoResult != null) {
            geoLocalSource.refreshLocate(geoResult)
            addToCache(geoResult)
        } else {
            Logs.d(TAG, "getGeoByNetAndGoOnSync -> fail:GeoApi获取位置信息失败")
        }
        currentStatus = 0
        statusChangedListener?.onStatusChanged(currentStatus)
        return geoResult
    }

    private fun getGeoByGeocoder(gpsLatLng: GeoLocation): GeoLocation? {
        // Status goes back to 1 even though the fix was already read, so a listener sees 1 for
        // both reading the fix and geocoding.
        currentStatus = 1
        statusChangedListener?.onStatusChanged(currentStatus)
        var result: GeoLocation? = null
        try {
            val geocoder = Geocoder(AppContext.context, Locale.getDefault())
            // At most one address is requested, and only the first is turned into a GeoLocation.
            val results = geocoder.getFromLocation(gpsLatLng.lat,
                    gpsLatLng.lng, 1)
            if (results == null || results.isEmpty()) {
                Logs.d(TAG, "getGeoByGeocoder -> Fail: results is empty")
                return null
            }
            result = results[0].createGeoLocation()
            Logs.d(TAG, "getGeoByGeocoder -> Success $result")
        } catch (e: Exception) {
            // Any exception, such as an I/O failure from the Geocoder, is logged and leaves result
            // null, which sends the caller on to the database stage.
            Logs.d(TAG, "getGeoByGeocoder -> Fail", e)
        }
        return result
    }

    /**
     * Scans every entry in turn and returns the first one that sameAs reports close to latLng and
     * that has not expired. An expired match is skipped, not removed, and the scan goes on in case
     * another entry matches.
     */
    private fun getFromCache(latLng: GeoLocation): GeoLocation? {
        currentStatus = 3
        statusChangedListener?.onStatusChanged(currentStatus)
        for (entry in cacheGeo.entries) {
            val geo = entry.value
            if (geo.sameAs(latLng)) {
                val result = cacheGeo[entry.key]!!
                Logs.d(TAG, "getFromCache -> onSuccess : result = $result")
                if (result.isExpired()) {
                    Logs.d(TAG, "getFromCache -> fail : result is Exprired（超过了有效期）")
                    continue
                }
                return result
            }
        }
        Logs.d(TAG, "getFromCache -> onFail : 没有存缓存获取到相近的数据")
        return null
    }

    private fun addToCache(geo: GeoLocation) {
        Logs.d(TAG, "addToCache -> geo:$geo")
        // Because the key is the latitude, a place at lat 31.2, lng 121.4 followed by one at lat
        // 31.2, lng 104.0 leaves only the second in the cache.
        cacheGeo.put(geo.lat, geo)
    }

    /**
     * Clears isPrimarily on every cached object, so that after changeToPrimarily adds the new
     * primary, no older cached entry still carries the flag.
     */
    private fun resetCachePrimarily() {
        cacheGeo.entries.forEach { entry ->
            entry.value.isPrimarily = false
        }
    }

    private fun getLocationForAndroid(): GeoLocation? {
        var isFind = false
        currentStatus = 1
        statusChangedListener?.onStatusChanged(currentStatus)
        try {
            val lm = AppContext.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val providers = lm.allProviders
            // Set only once the system service and the provider list are obtained. The catch block
            // uses it to log an exception thrown before that point as missing location permission,
            // and one thrown later as a general failure.
            isFind = true
            // The first non-null last-known fix wins, in list order, and no fresh fix is
            // requested.
            for (j in 0 until providers.size) {
                val location = lm.getLastKnownLocation(
                        providers[j])
                if (location != null) {
                    val geoResult = GeoLocation(location.latitude, location.longitude)
                    Logs.d(TAG, "getLocationForAndroid -> success: geo = [$geoResult]")
                    return geoResult
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!isFind) {
                Logs.d(TAG, "getLocationForAndroid -> Failed: 缺少定位权限")
            } else {
                Logs.d(TAG, "getLocationForAndroid -> Failed", e)
            }
            return null
        }
        // Reached when no provider holds a last known fix; the null sends the caller to the IP
        // lookup.
        return null
    }

    /**
     * Runs on the disk pool. The primary city comes first, then the located city if sameAs says it
     * differs, then the rest of the saved list. With primary P, located L and saved [A, B] the
     * result is [P, L, A, B]; if L is near P it is [P, A, B].
     */
    override fun getAllInUseGeo(callback: IGeoLocationManager.SearchCallback) {
        diskThreadPool.execute(Runnable {
            val allInUse = mutableListOf<GeoLocation>()
            val primarilyGeo = geoLocalSource.getPrimarily()
            val locateGeo = geoLocalSource.getLocate()
            if (primarilyGeo != null && locateGeo != null) {
                Logs.d(TAG, "getAllInUseGeo -> primarilyGeo and locateGeo not null")
                // 先都加入主要城市(primarily)
                // 将定位城市（locate）插入主要城市（primarily）之后
                if (primarilyGeo.sameAs(locateGeo)) {
                    Logs.d(TAG, "getAllInUseGeo -> primarilyGeo the same as locateGeo")
                    allInUse.add(primarilyGeo)
                } else {
                    Logs.d(TAG, "getAllInUseGeo -> primarilyGeo not same as locateGeo")
                    allInUse.add(primarilyGeo)
                    allInUse.add(locateGeo)
                }
                allInUse.addAll(geoLocalSource.getAllInUse())
                Logs.d(TAG, "getAllInUseGeo -> success : allInUse = ${Gson().toJson(allInUse)}")
                callback.onSearchResult(allInUse)
                return@Runnable
            }
            if (primarilyGeo == null && locateGeo == null) {
                Logs.d(TAG, "getAllInUseGeo -> fail : primarilyGeo and locateGeo all null")
                // 返回错误，没有获取到定位城市与主要城市。
                callback.onFail(16, "没有获取到定位城市与主要城市", null)
                return@Runnable
            }
            // Exactly one of the two is present here, so the list starts with that one before the
            // saved cities.
            if (primarilyGeo != null) {
                allInUse.add(primarilyGeo)
            }
            if (locateGeo != null) {
                allInUse.add(locateGeo)
            }
            allInUse.addAll(geoLocalSource.getAllInUse())
            Logs.d(TAG, "getAllInUseGeo -> success : allInUse = ${Gson().toJson(allInUse)}")
            callback.onSearchResult(allInUse)
        })
    }

    /**
     * Builds the same order as the callback version on the caller's thread; the case with neither
     * city stored gives an empty list instead of an error.
     */
    override fun getAllInUseGeoSync(): List<GeoLocation> {
        val allInUse = mutableListOf<GeoLocation>()
        val primarilyGeo = geoLocalSource.getPrimarily()
        val locateGeo = geoLocalSource.getLocate()
        if (primarilyGeo != null && locateGeo != null) {
            Logs.d(TAG, "getAllInUseGeoSync -> primarilyGeo and locateGeo not null")
            // 先都加入主要城市(primarily)
            // 将定位城市（locate）插入主要城市（primarily）之后
            if (primarilyGeo.sameAs(locateGeo)) {
                Logs.d(TAG, "getAllInUseGeoSync -> primarilyGeo the same as locateGeo")
                allInUse.add(primarilyGeo)
            } else {
                Logs.d(TAG, "getAllInUseGeoSync -> primarilyGeo not same as locateGeo")
                allInUse.add(primarilyGeo)
                allInUse.add(locateGeo)
            }
            allInUse.addAll(geoLocalSource.getAllInUse())
            Logs.d(TAG, "getAllInUseGeoSync -> success : allInUse = ${Gson().toJson(allInUse)}")
        } else if (primarilyGeo == null && locateGeo == null) {
            Logs.d(TAG, "getAllInUseGeoSync -> fail : primarilyGeo and locateGeo all null")
            // 没有获取到城市数据，返回空列表。
        } else {
            if (primarilyGeo != null) {
                allInUse.add(primarilyGeo)
            }
            if (locateGeo != null) {
                allInUse.add(locateGeo)
            }
            allInUse.addAll(geoLocalSource.getAllInUse())
            Logs.d(TAG, "getAllInUseGeoSync -> success : allInUse = ${Gson().toJson(allInUse)}")
        }
        return allInUse
    }

    /**
     * A fresh lookup is run only when neither a primary nor a located city is stored. If only a
     * located city exists, the null primary is returned as is.
     */
    override fun getPrimarilyGeoSync(): GeoLocation? {
        val primarilyGeo = geoLocalSource.getPrimarily()
        val locateGeo = geoLocalSource.getLocate()
        if (primarilyGeo == null && locateGeo == null) {
            return getGeoLocationSync()
        }
        return primarilyGeo
    }

    /**
     * An invalid geo is reported through onAction with no argument; a valid one gets whatever
     * addInUse returned.
     */
    override fun addGeoInUse(geo: GeoLocation, callback: IGeoLocationManager.ActionCallback) {
        diskThreadPool.execute(Runnable {
            if (!geo.isValid()) {
                Logs.d(TAG, "addGeoInUse -> fail: geo is inValid. geo = ${geo.toString()}")
                callback.onAction()
                return@Runnable
            }
            Logs.d(TAG, "addGeoInUse -> success")
            val result = geoLocalSource.addInUse(geo, latLngDeviation, cacheMaxAge)
            callback.onAction(result)
        })
    }

    override fun addGeoInUseSync(geo: GeoLocation): Long? {
        var result: Long? = null
        if (!geo.isValid()) {
            Logs.d(TAG, "addGeoInUseSync -> fail: geo is inValid. geo = ${geo.toString()}")
        } else {
            Logs.d(TAG, "addGeoInUseSync -> success")
            result = geoLocalSource.addInUse(geo, latLngDeviation, cacheMaxAge)
            // Writes the returned id back into the caller's object, using -1 when addInUse
            // returned null.
            geo.id = result ?: -1L
        }
        return result
    }

    override fun removeGeoFromInUse(geo: GeoLocation, callback: IGeoLocationManager.ActionCallback) {
        diskThreadPool.execute(Runnable {
            if (!geo.isValid()) {
                Logs.d(TAG, "removeGeoFromInUse -> fail: geo is inValid. geo = ${geo.toString()}")
                callback.onAction()
                return@Runnable
            }
            // A city that came from positioning cannot be removed from the list; the callback
            // still fires so the caller is not left waiting.
            if (geo.isLocateData) {
                Logs.d(TAG, "addGeoInUse -> fail: geo is locateData. geo = ${geo.toString()}")
                callback.onAction()
                return@Runnable
            }
            geoLocalSource.removeInUse(geo)
            Logs.d(TAG, "addGeoInUse -> success : geo = ${geo.toString()}")
            callback.onAction()
        })
    }

    override fun removeGeoFromInUseSync(geo: GeoLocation): Boolean {
        var result = false
        if (!geo.isValid()) {
            Logs.d(TAG, "removeGeoFromInUseSync -> fail: geo is inValid. geo = ${geo.toString()}")
        }else if (geo.isLocateData) {
            Logs.d(TAG, "removeGeoFromInUseSync -> fail: geo is locateData. geo = ${geo.toString()}")
        } else {
            geoLocalSource.removeInUse(geo)
            Logs.d(TAG, "removeGeoFromInUseSync -> success : geo = ${geo.toString()}")
            result = true
        }
        return result
    }

    /**
     * The store is updated first, then the cache flags are cleared, and only then is the new
     * primary put in the cache; in the reverse order the reset would also clear the new entry.
     */
    override fun changeToPrimarily(geo: GeoLocation, callback: IGeoLocationManager.ActionCallback) {
        diskThreadPool.execute(Runnable {
            if (geo.isValid()) {
                geoLocalSource.setPrimarily(geo)
                resetCachePrimarily()
                addToCache(geo)
                Logs.d(TAG, "changeToPrimarily -> success : geo = ${geo.toString()}")
                callback.onAction()
            } else {
                Logs.d(TAG, "changeToPrimarily -> fail: geo is inValid. geo = ${geo.toString()}")
                callback.onAction()
            }
        })
    }

    override fun changeToPrimarilySync(geo: GeoLocation): Boolean {
        var result = false
        if (geo.isValid()) {
            geoLocalSource.setPrimarily(geo)
            resetCachePrimarily()
            addToCache(geo)
            Logs.d(TAG, "changeToPrimarilySync -> success : geo = ${geo.toString()}")
            result = true
        } else {
            Logs.d(TAG, "changeToPrimarilySync -> fail: geo is inValid. geo = ${geo.toString()}")
        }
        return result
    }

    override fun updateGeo(newGeo: GeoLocation) {
        // Writes straight to the database on the caller's thread. The cache is not touched, so an
        // older cached copy can still be served to a lookup near the same spot.
        geoLocalSource.saveToDb(newGeo)
    }

    /**
     * Reads the current stage code: 0 when idle, 1, 3, 5, 6 or 7 while a lookup or search is
     * running.
     */
    override val status get() = currentStatus

    // 两个经纬度绝对误差小于0.03范围内 就认为他们是相近的
    override val latLngDeviation get() = IGeoLocationManager.LAT_LNG_DEVIATION

    /**
     * Handed to getFromDb and addInUse together with latLngDeviation; the cache stage uses its own
     * isExpired check instead.
     */
    override val cacheMaxAge get() = IGeoLocationManager.DEFAULT_MAX_AGE

    /**
     * Called on whichever thread changes the status, either an executor thread or the thread of a
     * Sync caller, so a listener that touches UI must switch threads itself.
     */
    override var statusChangedListener: IGeoLocationManager.OnStatusChangedListener? = null
}
