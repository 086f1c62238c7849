/*
 * Keeps one boolean in a private SharedPreferences file that records whether the ad-config
 * statistic has gone out, so callers check it, send, and then mark it as sent.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own flags, in one preferences file.
 */
public class AdPreferenceManager {
    private static final String SP_NAME = "_lib_ad_preference";
    private static final String KEY_AD_CONFIG_STATISTICAL_SENT = "ad_config_statistical_sent";

    private AdPreferenceManager() {
    }

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until updateIsAdConfigStatisticalNeedSend has been called once.
     */
    public static boolean isAdConfigStatisticalNeedSend(Context context) {
        // A missing key reads as false, so a fresh install or cleared app data reports that
        // sending is needed.
        return !getSP(context).getBoolean(KEY_AD_CONFIG_STATISTICAL_SENT, false);
    }

    public static void updateIsAdConfigStatisticalNeedSend(Context context) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next check already returns false.
        getSP(context).edit().putBoolean(KEY_AD_CONFIG_STATISTICAL_SENT, true).apply();
    }
}
