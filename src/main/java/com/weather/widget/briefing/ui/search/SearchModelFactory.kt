/*
 * Hands every ViewModel request a new SearchModel, whatever class is asked for; the cast is
 * unchecked.
 */
package com.weather.widget.briefing.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchModel() as T
    }
}
