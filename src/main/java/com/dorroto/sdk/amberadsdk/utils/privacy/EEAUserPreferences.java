/*
 * Persists a three-state EEA-user flag in a private SharedPreferences file, with a setter that
 * writes it under one key and a getter that reads it back.
 */
package com.dorroto.sdk.amberadsdk.utils.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * Simple class for storing user's EEA-users preferences.
 */
class EEAUserPreferences {

    /**
     * Zero doubles as the value returned when nothing was stored.
     */
    static final int IS_EEA_USER_VALUE_UNSET = 0;
    static final int IS_EEA_USER_VALUE_TRUE = 1;
    static final int IS_EEA_USER_VALUE_FALSE = 2;
    private final static String SP_NAME = "_ads_lib_eea_user_preference";
    private final static String IS_EEA_USER = "_is_eea_user";

    private EEAUserPreferences() {

    }

    /**
     * Any int is stored unchecked, and apply() commits it asynchronously.
     */
    static void setIsEEAUser(Context context, int isEEA) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(IS_EEA_USER, isEEA).apply();
    }

    static int getIsEEAUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(IS_EEA_USER, IS_EEA_USER_VALUE_UNSET);
    }

}
