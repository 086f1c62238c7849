/*
 * Keeps two running ad-value totals in micros, AC25 and AC30, in app-wide shared preferences,
 * together with per-type flags that mark which AC25 events were already sent. The singleton from
 * get() reads and writes these values, and each call fetches the preferences file through the
 * global context.
 */
package com.dorroto.sdk.amberadsdk.admob.value;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.lib.config.GlobalConfig;

/**
 * Stored totals and sent flags of the AdMob revenue events.
 */
class AdMobPreference {
    private static final AdMobPreference sInstance = new AdMobPreference();

    private static final String SP_NAME = "_lib_admob_ad_value";
    private static final String KEY_AC25_AD_VALUE_MICROS = "ac25_ad_value_micros";
    private static final String KEY_AC30_AD_VALUE_MICROS = "ac30_ad_value_micros";

    private AdMobPreference() {
    }

    static AdMobPreference get() {
        return sInstance;
    }

    private SharedPreferences getSP() {
        return GlobalConfig.getInstance().getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    long getAC25AdValueMicros() {
        // Returns 0 when no total has been stored yet.
        return getSP().getLong(KEY_AC25_AD_VALUE_MICROS, 0L);
    }

    void updateAC25AdValueMicros(long micros) {
        // apply() writes to disk asynchronously, but a later read in the same process already sees
        // the new value.
        getSP().edit().putLong(KEY_AC25_AD_VALUE_MICROS, micros).apply();
    }

    long getAC30AdValueMicros() {
        return getSP().getLong(KEY_AC30_AD_VALUE_MICROS, 0L);
    }

    void updateAC30AdValueMicros(long micros) {
        getSP().edit().putLong(KEY_AC30_AD_VALUE_MICROS, micros).apply();
    }

    /**
     * Whether the AC25 event of this type (one per threshold) was already sent.
     */
    boolean hasSendAc25Type(String type) {
        // The type string is itself the key, and it reads false until updateAc25Type marks it.
        return getSP().getBoolean(type, false);
    }

    void updateAc25Type(String type) {
        getSP().edit().putBoolean(type, true).apply();
    }
}
