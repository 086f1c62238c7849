/*
 * Keeps ad impression and click counters in a private SharedPreferences file. The constructor is
 * private, so all access goes through the companion. Lifetime counters are stored as Long values
 * and raised by one on each call. Daily counters are stored as a "time,count" string and restart
 * at 1 when Utils.isTheSameDay says the stored time is not the same day as now. Each update writes
 * with apply and returns the new count, which AdTrackListenerImpl puts into its event bundle.
 */
package com.dorroto.sdk.amberadsdk.track

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.dorroto.sdk.amberadsdk.utils.Utils

class TrackPreference
/**
 * 构造函数
 */
private constructor() {
    companion object {


        /**
         *  获取sp
         */
        private fun getSP(context: Context): SharedPreferences {
            return context.getSharedPreferences("preference_lib_ad_track",
                    Context.MODE_PRIVATE)
        }

        /**
         * 获取更新广告曝光次数4生命周期
         */
        fun updateAdImpressionCount4InLife(context: Context): Long {
            val sp = getSP(context)
            // Reads the value, adds one and writes it back, so the first call returns 1; apply
            // does the write in the background.
            var count = sp.getLong("ad_impression_count_4_in_life", 0)
            sp.edit().putLong("ad_impression_count_4_in_life", ++count).apply()
            return count
        }

        /**
         * 获取更新广告在当天的广告曝光次数
         */
        fun updateAdImpressionCount4CurrentDay(context: Context): Long {
            val sp = getSP(context)
            val datavalue = sp.getString("ad_impression_count_current_day", "")
            // A missing or empty value starts the day's count at 1, stamped with the current time.
            if (TextUtils.isEmpty(datavalue)) {
                sp.edit().putString("ad_impression_count_current_day", System.currentTimeMillis().toString() + ","
                        + 1).apply()
                return 1
            }

            // A stored value without the comma, or with parts that are not numbers, throws here.
            val oldpre = datavalue!!.split(",")
            val oldtime = java.lang.Long.parseLong(oldpre[0])
            val nowtime = System.currentTimeMillis()

            val isSameDay = Utils.isTheSameDay(oldtime, nowtime)
            if (isSameDay) {
                val newCount = java.lang.Long.parseLong(oldpre[1]) + 1
                // The time is refreshed on every increment, so the next call compares against the
                // latest update; a stored "T,4" on the same day becomes "now,5" and 5 is returned.
                val newDataValue = "" + nowtime + "," + newCount
                sp.edit().putString("ad_impression_count_current_day", newDataValue).apply()
                return newCount
            }
            // A stored time from another day resets the count to 1.
            sp.edit().putString("ad_impression_count_current_day", "" + nowtime + ","
                    + 1).apply()
            return 1
        }

        /**
         * 获取更新广告点击次数4生命周期
         */
        fun updateAdClickCount4InLife(context: Context): Long {
            val sp = getSP(context)
            var count = sp.getLong("ad_click_count_4_in_life", 0)
            sp.edit().putLong("ad_click_count_4_in_life", ++count).apply()
            return count
        }

        /**
         * 获取更新广告在当天的广告点击次数
         */
        fun updateAdClickCount4CurrentDay(context: Context): Long {
            val sp = getSP(context)
            val datavalue = sp.getString("ad_click_count_current_day", "")
            // Works the same way as the daily impression counter but under its own key, so clicks
            // and impressions are counted apart.
            if (TextUtils.isEmpty(datavalue)) {
                sp.edit().putString("ad_click_count_current_day", System.currentTimeMillis().toString() + ","
                        + 1).apply()
                return 1
            }

            val oldpre = datavalue!!.split(",")
            val oldtime = java.lang.Long.parseLong(oldpre[0])
            val nowtime = System.currentTimeMillis()

            val isSameDay = Utils.isTheSameDay(oldtime, nowtime)
            if (isSameDay) {
                val newCount = java.lang.Long.parseLong(oldpre[1]) + 1
                val newDataValue = "" + nowtime + "," + newCount
                sp.edit().putString("ad_click_count_current_day", newDataValue).apply()
                return newCount
            }
            sp.edit().putString("ad_click_count_current_day", "" + nowtime + ","
                    + 1).apply()
            return 1
        }

    }

}
