package com.admob.mediation.facebook;

import android.util.Log;

/**
 * Log of the Facebook custom events, under one tag.
 */
class MediationLog {
    /**
     * One tag, so every custom event's messages can be filtered together.
     */
    private static final String TAG = "FacebookMediation";

    private MediationLog() {
    }

    static void i(String msg) {
        Log.i(TAG, msg);
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }
}
