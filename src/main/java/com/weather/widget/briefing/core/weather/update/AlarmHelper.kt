/*
 * Schedules and cancels the repeating alarm that wakes UpdateReceiver, and switches BootReceiver
 * on or off in the package manager. Both alarm methods get their PendingIntent from
 * UpdateReceiver.getPendingIntent, so cancel finds the alarm that start set.
 */
package com.weather.widget.briefing.core.weather.update

import android.app.AlarmManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.utils.Logs

object AlarmHelper {

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes. The setting
     * persists until disableBootReceiver reverses it.
     */
    fun enableBootReceiver() {
        val receiver = ComponentName(AppContext.context, BootReceiver::class.java)
        AppContext.context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP)
    }

    fun disableBootReceiver() {
        val receiver = ComponentName(AppContext.context, BootReceiver::class.java)
        AppContext.context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP)
    }

    /**
     * 开启自动更新的闹钟
     */
    fun startAutoUpdateAlarm(intervalMillis: Long) {
        val alarmManager =
            ContextCompat.getSystemService(AppContext.context, AlarmManager::class.java)
        // If the AlarmManager service is unavailable, nothing is scheduled and nothing is
        // reported.
        alarmManager?.let {
            try {
                // The first run comes one interval from now on the elapsed-time clock, waking the
                // device. The system may shift each run to batch alarms.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalMillis,
                    intervalMillis, UpdateReceiver.getPendingIntent())
            } catch (e: Exception) {
                // Failures are only logged, so the caller cannot tell whether scheduling worked.
                Logs.w("AlarmHelper", "set alarm error", e)
            }
        }
    }

    /**
     * 取消自动更新的闹钟
     */
    fun cancelAutoUpdateAlarm() {
        val alarmManager =
            ContextCompat.getSystemService(AppContext.context, AlarmManager::class.java)
        // Matches the alarm through an equivalent PendingIntent built with the same request code
        // and target.
        alarmManager?.cancel(UpdateReceiver.getPendingIntent())
    }

}
