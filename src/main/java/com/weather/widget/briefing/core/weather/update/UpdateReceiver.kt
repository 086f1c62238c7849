/*
 * Runs the periodic weather refresh when the alarm broadcast arrives. onReceive refreshes every
 * city on the main dispatcher. Only if NewWeatherService is not already running does it post a
 * notification for each updated city and then start that service. getPendingIntent is shared with
 * AlarmHelper, which uses it both to schedule and to cancel the alarm.
 */
package com.weather.widget.briefing.core.weather.update

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.service.NewWeatherService
import com.weather.widget.briefing.service.WeatherNotificationManager
import com.weather.widget.briefing.utils.Logs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 自动更新广播接收器
 */
class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // onReceive returns before this coroutine finishes; goAsync keeps the broadcast, and so
        // the process, alive until the refresh ends.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            Logs.d("UpdateReceiver", "start auto update weather")
            val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()
            // The returned list holds the cities that were refreshed. The same list drives the
            // notifications below.
            val updated = weatherManager.refreshAllCityWeather()
            Logs.d("UpdateReceiver", "end auto update weather, size:" + updated.size)

            // When the service is found running, notifications and the service start are both
            // skipped.
            if (!isServiceRunning(context, NewWeatherService::class.java.name)) {
                checkNotification(context, updated)
                startWeatherService(context)
            }
            // Releasing the pending result ends the broadcast. It runs only after the refresh and
            // the optional service work.
            pendingResult?.finish()
        }

    }

    private fun checkNotification(context: Context,
                                  updated: List<CityWeather>) {
        // Each updated city gets its own doNotification call, in list order. An empty list posts
        // nothing.
        updated.forEach {
            WeatherNotificationManager.doNotification(context, it)
        }
    }

    @Suppress("DEPRECATION")
    private fun isServiceRunning(context: Context, serviceName: String): Boolean {
        val manager = ContextCompat.getSystemService(context,
            ActivityManager::class.java) ?: return true
        // Only the first 30 running services are checked. From API 26 this call lists only the
        // app's own services.
        val runningService = manager.getRunningServices(30)
        return runningService.any {
            it.service.className == serviceName
        }
    }

    /**
     * Any exception from starting the service is printed and swallowed, so the refresh still
     * completes.
     */
    private fun startWeatherService(context: Context) {
        try {
            val intent = Intent(context, NewWeatherService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the service is started as a foreground service, before that with
                // startService.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The fixed code gives every getPendingIntent call the same identity, so cancel matches
         * the scheduled alarm.
         */
        private const val REQUEST_CODE = 1000

        fun getPendingIntent(): PendingIntent {
            val intent = Intent(AppContext.context, UpdateReceiver::class.java)
            // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating a
            // new one.
            return PendingIntent.getBroadcast(AppContext.context, REQUEST_CODE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }

}
