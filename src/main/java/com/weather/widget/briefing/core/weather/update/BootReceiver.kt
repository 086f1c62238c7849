package com.weather.widget.briefing.core.weather.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.weather.widget.briefing.core.WeatherManagerFactory

/**
 * Sets the auto-update alarm again after a boot. The manifest declares it disabled; AlarmHelper
 * enables it while auto work runs, since alarms do not survive a reboot.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only the boot broadcast restarts auto work; any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            WeatherManagerFactory.createWeatherManagerFactory().startAutoWork()
        }
    }
}
