/*
 * Static wrappers over android.util.Log at verbose, info and warn level, each writing under the
 * AmberAdSdk tag.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class AmberAdLog {
    private static final String TAG = "AmberAdSdk";

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private AmberAdLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
