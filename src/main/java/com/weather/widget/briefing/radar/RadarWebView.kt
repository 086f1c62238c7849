/*
 * Hosts a radar web page for given coordinates and reports its loading progress to a
 * RadarCallBack. loadData stores the coordinates and, unless a load is in progress, fetches the
 * page HTML from RadarHtmlCacheManager on the main dispatcher and hands it to WebView as base64
 * data. The WebViewClient records each load's status under mStatusLocker and numbers loads through
 * mLoadCount. On errors other than timeouts it retries through loadData, up to MAX_RETRY_COUNT
 * times, before reporting an error. setThumb and the coordinates are read when the HTML is
 * requested, so they must be set before loadData.
 */
package com.weather.widget.briefing.radar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renrafen.lib.config.DomainConfig
import com.weather.widget.briefing.utils.AppUrl
import com.weather.widget.briefing.utils.Logs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RadarWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    companion object {
        private const val STATUS_NONE = 0
        private const val STATUS_LOADING = 1
        private const val STATUS_SUCCESS = 2
        private const val STATUS_ERROR = 3

        private const val MAX_RETRY_COUNT = 10

        const val DEFAULT_LAT = 31.34
        const val DEFAULT_LNG = 121.29

        private const val RADAR_URL = "https://app-host.example/radar.html"
    }

    private val loadUrl get() =
        "${DomainConfig.localUrl(RADAR_URL)}?lat=$mLat&lng=$mLng&t=${if (mIsThumb) 1 else 0}"

    private var mLoadStatus = STATUS_NONE
    private var mRadarCallBack: RadarCallBack? = null

    private var mRetryErrorCount = 0
    private var isHandleTouchEvent = true

    /**
     * Starts at -1 so the first onPageStarted makes it 0, and the start, success and error
     * callbacks for one load all receive the same number.
     */
    private var mLoadCount = -1

    private val mStatusLocker = Any()

    private var mLat: Double = DEFAULT_LAT
    private var mLng: Double = DEFAULT_LNG

    private var mIsThumb: Boolean = false

    fun setStatusChangeListener(radarCallBack: RadarCallBack?) {
        this.mRadarCallBack = radarCallBack
    }

    fun setHandleTouchEvent(handleTouchEvent: Boolean) {
        isHandleTouchEvent = handleTouchEvent
    }

    /**
     * When handling is off, returning false leaves the event unconsumed, so it can go to the
     * parent view instead of panning the map.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isHandleTouchEvent) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    fun setThumb(thumb: Boolean) {
        mIsThumb = thumb
    }

    init {
        setBackgroundColor(Color.parseColor("#88888888"))
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.javaScriptEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())

        val appCachePath = context.getDir("cache", Context.MODE_PRIVATE).path
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath(appCachePath)
        settings.domStorageEnabled = true
        // Serves cached resources even when they are stale and uses the network only when nothing
        // is cached.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.setDefaultTextEncodingName("utf-8")

        settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Safari/537.36"

        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Incremented before the status change, so onLoadStart gets the new number and the
                // later finish or error callbacks reuse it.
                mLoadCount++
                synchronized(mStatusLocker) {
                    mLoadStatus = STATUS_LOADING
                }
                mRadarCallBack?.onLoadStart(mLoadCount)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                synchronized(mStatusLocker) {
                    mLoadStatus = STATUS_SUCCESS
                }
                mRadarCallBack?.onLoadSuccess(mLoadCount)
                // A finished page resets the retry budget, so a later failure again gets the full
                // number of retries.
                mRetryErrorCount = 0
            }

            override fun onReceivedError(
                view: WebView, request: WebResourceRequest, error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                Logs.d("RADAR", "radar load error")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 a timeout returns here, leaving the status and retry count
                    // unchanged, so no retry is started and no error is reported.
                    if (error.errorCode == WebViewClient.ERROR_TIMEOUT) return
                }
                // The count runs from 0: errors one to ten each retry and raise it to 10, and the
                // eleventh error reports onLoadError.
                if (mRetryErrorCount >= MAX_RETRY_COUNT) {
                    synchronized(mStatusLocker) {
                        mLoadStatus = STATUS_ERROR
                    }
                    mRadarCallBack?.onLoadError(mLoadCount)
                } else {
                    mRetryErrorCount++
                    // Leaves STATUS_LOADING first, or loadData would return early and not retry.
                    synchronized(mStatusLocker) {
                        mLoadStatus = STATUS_ERROR
                    }
                    loadData()
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Logs.d("RADAR","shouldOverrideUrlLoading url = ${request?.url?.toString()}")
                // A link with this prefix opens through AppUrl and the radar page reloads.
                // Returning true stops WebView from navigating away.
                if (!request?.url?.toString().isNullOrEmpty()
                    && request!!.url.toString().startsWith("https://www.rainviewer.com/?")) {
                    AppUrl.openUrl(context, request.url.toString())
                    loadData()
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Logs.d("RADAR", consoleMessage.message())
                return super.onConsoleMessage(consoleMessage)
            }
        }
    }

    /**
     * The defaults keep the current coordinates. They are stored before the status check, so even
     * a skipped call updates them for the next retry or reload.
     */
    fun loadData(lat: Double = mLat, lng: Double = mLng) {
        mLat = lat
        mLng = lng
        synchronized(mStatusLocker) {
            // Returning inside the lock skips the call while a page is loading. The lock covers
            // only this check, because the launched coroutine runs later on the main thread.
            if (mLoadStatus == STATUS_LOADING) return
            CoroutineScope(Dispatchers.Main).launch {
                // mLat, mLng and mIsThumb are read when the coroutine runs, not when loadData is
                // called. A null result loads nothing and leaves the status unchanged.
                val html = RadarHtmlCacheManager.getInstance().loadRadarHtml(RADAR_URL, mLat, mLng, mIsThumb)
                if (html != null) {
                    loadData(html, "text/html; charset=utf-8", "base64")
                }
            }
        }
    }

    /**
     * Returns the last stored latitude, which may belong to a call whose load was skipped.
     */
    fun getCurrentLat(): Double {
        return mLat
    }

    fun getCurrentLng(): Double {
        return mLng
    }
}
