/*
 * Keeps Long values in one named DataStore file and exposes each one as a Flow or updates it
 * through a suspending edit. Instances come only from getInstance, because DataStore allows only
 * one active store per file in a process.
 */
package com.weather.widget.briefing.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import java.io.IOException

class DataStorePreference private constructor(context: Context) {
    private val TAG = "DataStorePreference"
    /**
     * The store is built once per instance, and the factory resolves the file lazily from the
     * captured context.
     */
    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile(DATA_STORE_PREFERENCE_NAME) }

    /**
     * Emits the stored value for the key, or the default when the key is absent or the read fails
     * with an IOException. The map runs on each new snapshot, so every later write to this store
     * emits again.
     */
    fun readLongFlow(key: Preferences.Key<Long>, defaultValue: Long): Flow<Long> =
        dataStore.data.catch { exception: Throwable ->
            // Read failures fall back to empty preferences; anything else propagates
            if (exception is IOException) {
                Logs.e(TAG, "read Preferences error", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }.map { preferences ->
            preferences[key] ?: defaultValue
        }


    /**
     * Runs as an atomic read-modify-write and returns only after the change is persisted.
     * Exceptions from the write reach the caller.
     */
    suspend fun writeLongData(key: Preferences.Key<Long>, value: Long) {
        dataStore.edit { mutablePreferences ->
            mutablePreferences[key] = value
        }
    }

    companion object {
        private const val DATA_STORE_PREFERENCE_NAME = "weather_data_store"

        @Volatile
        private var instance: DataStorePreference? = null

        /**
         * The first caller's context builds the store, and later calls return that instance
         * whatever context they pass.
         */
        fun getInstance(context: Context): DataStorePreference {
            return instance ?: synchronized(this) {
                // Checked again inside the lock, so of two threads racing here only the first
                // builds an instance and opens the named store.
                instance ?: DataStorePreference(context).also { instance = it }
            }
        }
    }
}
