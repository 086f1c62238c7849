/*
 * Wraps one private SharedPreferences file as a process-wide singleton. It stores primitives
 * directly and any other value as Gson JSON text under a key. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background. The object getters return null
 * when a value is missing or does not parse.
 */
package com.weather.widget.briefing.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

class PreferenceManager private constructor(context: Context) {
    companion object {
        const val SHARE_FILE_NAME = "New_Weather"

        @SuppressLint("StaticFieldLeak")
        private var instance: PreferenceManager? = null

        /**
         * The first call's context opens the file, and later calls return that instance. The inner
         * return exits getInstance from inside the synchronized block.
         */
        fun getInstance(context: Context): PreferenceManager {
            return instance ?: synchronized(this) {
                var preferenceManager = instance
                return if (null != preferenceManager) {
                    preferenceManager
                } else {
                    preferenceManager = PreferenceManager(context)
                    instance = preferenceManager
                    preferenceManager
                }
            }
        }
    }

    private val share: SharedPreferences = context.getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)


    fun <T> get(keyName: String, clazz: Class<T>): T? {
        try {
            // A missing key reads as an empty string, which Gson turns into null. Malformed JSON
            // or a type mismatch throws, and that is caught below, so both also end in null.
            val content = share.getString(keyName, "")
            return Gson().fromJson(content, clazz)
        } catch (e: Exception) {
            //Do nothing
        }
        return null
    }

    /**
     * This overload takes a Type, such as a generic list type, for values a plain Class cannot
     * describe.
     */
    fun <T> get(keyName: String, typeOfT: Type): T? {
        try {
            val content = share.getString(keyName, "")
            return Gson().fromJson(content, typeOfT)
        } catch (e: Exception) {
            //Do nothing
        }
        return null
    }

    fun put(keyName: String, value: Any?) {
        val editor = share.edit()
        // Gson writes a null value as the text "null", which the get methods read back as null.
        editor.putString(keyName, Gson().toJson(value))
        editor.apply()
    }

    fun getInt(keyName: String, default: Int = 0): Int{
        return share.getInt(keyName, default)

    }

    fun putInt(keyName: String, value: Int) {
        share.edit().putInt(keyName, value).apply()
    }

    fun getLong(keyName: String, default: Long = 0): Long{
        return share.getLong(keyName, default)
    }

    fun putLong(keyName: String, value: Long) {
        share.edit().putLong(keyName, value).apply()
    }

    /**
     * A call with only a key resolves to this overload, which returns null when the key is absent.
     * The overload below is used only when a default is passed explicitly.
     */
    fun getString(keyName: String): String? {
        return share.getString(keyName, null)
    }
    fun getString(keyName: String, default: String = ""): String? {
        return share.getString(keyName, default)
    }

    fun putString(keyName: String, value: String) {
        share.edit().putString(keyName, value).apply()
    }

    /**
     * The return type is nullable, but SharedPreferences always yields a stored value or the
     * default here.
     */
    fun getBoolean(keyName: String, default: Boolean = false): Boolean? {
        return share.getBoolean(keyName, default)
    }
    fun putBoolean(keyName: String, value: Boolean) {
        share.edit().putBoolean(keyName, value).apply()
    }

}
