package com.weather.widget.briefing.radar

import android.util.Base64
import com.renrafen.lib.config.DomainConfig
import com.renrafen.lib.net.Method
import com.renrafen.lib.net.NetManager
import com.renrafen.lib.net.Params
import com.weather.widget.briefing.AppContext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the radar page for a place and keeps it for the process lifetime, one entry per
 * place and mode. The page is handed back base64-encoded, as RadarWebView loads it.
 */
class RadarHtmlCacheManager private constructor() {

    private val cache = ConcurrentHashMap<String, String>()

    /**
     * Null when the page could not be fetched or came back empty; a failure is not cached.
     */
    suspend fun loadRadarHtml(url: String, lat: Double, lng: Double, isThumb: Boolean): String? {
        val thumb = if (isThumb) "1" else "0"
        // The key holds every request parameter, for example "radar?lat=1.5&lng=2.0&t=1", so each
        // place and mode has its own page.
        val key = "$url?lat=$lat&lng=$lng&t=$thumb"
        cache[key]?.let { return it }
        val html = withContext(Dispatchers.IO) {
            NetManager.getInstance().fastRequestString(
                AppContext.context, DomainConfig.localUrl(url), Method.GET, null,
                Params.create("lat", lat.toString(), "lng", lng.toString(), "t", thumb)
            )
        }
        // Nothing is cached here, so the next call fetches again.
        if (html.isNullOrEmpty()) return null
        // NO_WRAP keeps the encoded page on one line. Two concurrent misses both fetch; the later
        // write wins.
        return Base64.encodeToString(html.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).also { cache[key] = it }
    }

    companion object {
        /**
         * lazy is synchronized by default, so one instance exists.
         */
        private val sInstance by lazy { RadarHtmlCacheManager() }

        fun getInstance(): RadarHtmlCacheManager = sInstance
    }
}
