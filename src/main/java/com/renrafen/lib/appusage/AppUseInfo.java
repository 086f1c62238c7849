package com.renrafen.lib.appusage;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.statistical.StatisticalManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Install and use day counts, and once-a-day report events. Needs GlobalConfig.init.
 */
public class AppUseInfo {

    private static final String PREFS_NAME = "renrafen_app_use_info";
    private static final String KEY_USE_DAY_COUNT = "use_day_count";
    private static final String KEY_LAST_USE_DATE = "last_use_date";
    private static final String KEY_WORK_DATE_PREFIX = "work_date_";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static volatile AppUseInfo sInstance;

    private AppUseInfo() {
    }

    public static AppUseInfo getInstance() {
        if (sInstance == null) {
            synchronized (AppUseInfo.class) {
                if (sInstance == null) {
                    sInstance = new AppUseInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * 1 on the day of the first open (GlobalConfig's first-open time), 2 a day later, and so on.
     */
    public int getInstallDayCount() {
        Object firstOpen = GlobalConfig.getInstance().getGlobalConfig(GlobalConfig.KEY_FIRST_OPEN_TIME);
        // Counts from the first open; with no stored time this is 0, giving day 1. Thirty-six
        // hours after the first open there is 1 full day, so 1 + 1 = 2.
        long since = firstOpen == null ? 0 : System.currentTimeMillis() - Long.parseLong((String) firstOpen);
        return (int) (since / DAY_MILLIS) + 1;
    }

    /**
     * The number of distinct days addUseDay was called on.
     */
    public int getUseDayCount() {
        return prefs().getInt(KEY_USE_DAY_COUNT, 0);
    }

    /**
     * Counts today as a use day, once per day.
     */
    public void addUseDay() {
        String today = today();
        SharedPreferences prefs = prefs();
        // A stored date that differs, or none at all, means today has not been counted yet.
        if (!today.equals(prefs.getString(KEY_LAST_USE_DATE, null))) {
            prefs.edit().putInt(KEY_USE_DAY_COUNT, getUseDayCount() + 1).putString(KEY_LAST_USE_DATE, today).apply();
        }
    }

    /**
     * Sends each named event once per day to all default channels, with install_day and use_day.
     */
    public void startWork(String[] works) {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        String today = today();
        for (String work : works) {
            // An event already sent today is skipped, so repeated calls send each one at most once
            // a day.
            if (today.equals(prefs().getString(KEY_WORK_DATE_PREFIX + work, null))) {
                continue;
            }
            HashMap<String, String> values = new HashMap<>();
            values.put("install_day", String.valueOf(getInstallDayCount()));
            values.put("use_day", String.valueOf(getUseDayCount()));
            StatisticalManager.getInstance().sendAllEvent(context, work, values);
            // The date is written after the send, so an exception in sendAllEvent leaves the event
            // to be tried again.
            prefs().edit().putString(KEY_WORK_DATE_PREFIX + work, today).apply();
        }
    }

    private static String today() {
        // The device's time zone decides the day. Locale.US keeps the digits ASCII, so stored
        // dates compare equal.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static SharedPreferences prefs() {
        return GlobalConfig.getInstance().getGlobalContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
