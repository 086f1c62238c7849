package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.os.Handler;
import android.os.Looper;

/**
 * The trackers' poll handler. Posted runnables are plain messages (what 0), so hasMessages(0)
 * and removeMessages(0) see and drop a pending poll.
 */
public class WeakHandler extends Handler {
    /**
     * AmberImpressionTracker passes the main looper.
     */
    public WeakHandler(Looper looper) {
        super(looper);
    }
}
