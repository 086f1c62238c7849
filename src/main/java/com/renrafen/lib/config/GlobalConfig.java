package com.renrafen.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context and the domain config for the whole process, and keeps a few
 * global values in preferences; the first-open time (milliseconds, as a String) is written on the
 * first init and kept from then on.
 */
public class GlobalConfig {

    public static final String KEY_FIRST_OPEN_TIME = "global_config_first_open_time";

    private static final String PREFS_NAME = "renrafen_global_config";

    private static volatile GlobalConfig sInstance;

    private Context mContext;
    private DomainConfig mDomainConfig;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        if (sInstance == null) {
            synchronized (GlobalConfig.class) {
                if (sInstance == null) {
                    sInstance = new GlobalConfig();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so holding it for the whole process does not hold
        // an activity.
        mContext = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        // The time is written only when absent, so later inits keep the first one.
        if (!prefs.contains(KEY_FIRST_OPEN_TIME)) {
            prefs.edit().putString(KEY_FIRST_OPEN_TIME, String.valueOf(System.currentTimeMillis())).apply();
        }
    }

    public Context getGlobalContext() {
        return mContext;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        mDomainConfig = domainConfig;
    }

    public DomainConfig getDomainConfig() {
        return mDomainConfig;
    }

    /**
     * The stored value of the key, or null when there is none (or init has not run).
     */
    public Object getGlobalConfig(String key) {
        // prefs() needs mContext, hence the check. getAll returns each value as the type it was
        // stored with, a String for the first-open time.
        return mContext == null ? null : prefs().getAll().get(key);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
