/*
 * Wraps the platform Log calls with a shared tag prefix and message marker. Each call is gated by
 * DEBUG.
 */
package com.weather.widget.briefing.utils

import android.util.Log

object Logs {

    private const val TAG = "new-weather"
    /**
     * While this is false, every method here returns before reaching Log, so nothing is written.
     */
    private val DEBUG = false


    /**
     * A String tag "Foo" becomes "new-weather-Foo". Any other object uses its class's simple name,
     * so passing a class instance tags by that class.
     */
    private fun getTag(tag: Any): String {
        return if (tag is String) "$TAG-$tag" else "$TAG-${tag.javaClass.simpleName}"
    }

    private fun getMsg(msg: String): String {
        return "====>>>> $msg"

    }

    fun d(tag: Any = TAG, msg: String, throwable: Throwable? = null) {
        if (!DEBUG) {
            return
        }
        Log.d(getTag(tag), getMsg(msg), throwable)
    }

    fun e(tag: Any = TAG, msg: String, throwable: Throwable? = null) {
        if (!DEBUG) {
            return
        }
        Log.e(getTag(tag), getMsg(msg), throwable)
    }

    fun i(tag: Any = TAG, msg: String, throwable: Throwable? = null) {
        if (!DEBUG) {
            return
        }
        Log.i(getTag(tag), getMsg(msg), throwable)
    }

    fun w(tag: Any = TAG, msg: String, throwable: Throwable? = null) {
        if (!DEBUG) {
            return
        }
        Log.w(getTag(tag), getMsg(msg), throwable)
    }

}
