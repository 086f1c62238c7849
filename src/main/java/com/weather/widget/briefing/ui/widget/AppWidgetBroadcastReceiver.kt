/*
 * Handles any broadcast delivered to it by logging the intent's action and flags and showing a
 * short "Success!" toast; the intent is not otherwise used.
 */
package com.weather.widget.briefing.ui.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.weather.widget.briefing.utils.Logs

class AppWidgetBroadcastReceiver : BroadcastReceiver() {

    private val TAG = "AppWidgetBroadcastReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        Logs.d(TAG," call fun onReceive action: [${intent?.action}], flags: [${intent?.flags}]")
        Toast.makeText(context,"Success!", Toast.LENGTH_SHORT).show()
    }
}
