package com.weather.widget.briefing.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * MainModel keeps its context, so it gets the application context, never the activity.
 */
class MainModelFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A MainModel comes back for any requested class; a different T fails only at the caller's
        // use.
        return MainModel(context.applicationContext) as T
    }
}
