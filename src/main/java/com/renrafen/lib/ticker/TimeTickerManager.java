package com.renrafen.lib.ticker;

import android.os.Handler;
import android.os.Looper;

/**
 * Timed work on the main thread.
 */
public class TimeTickerManager {

    /**
     * Anything posted to mHandler runs on the main thread, in post order.
     */
    public abstract static class AbsTimeTickerRunnable implements Runnable {
        /**
         * The main-thread handler shared by all timed work.
         */
        public static final Handler mHandler = new Handler(Looper.getMainLooper());
    }
}
