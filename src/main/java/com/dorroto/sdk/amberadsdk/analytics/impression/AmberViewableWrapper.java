package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.os.SystemClock;

/**
 * A tracked impression with the time it started being tracked (SystemClock.uptimeMillis), its
 * current viewability and the viewability last reported.
 */
public class AmberViewableWrapper<T> {
    private final T mRealInstance;
    private final long mCreatedTimestamp;
    private boolean mViewable;
    private boolean mLastCheckChangedViewable;

    public AmberViewableWrapper(T realInstance) {
        mRealInstance = realInstance;
        // uptimeMillis stops in deep sleep, so time asleep does not count as time viewed.
        mCreatedTimestamp = SystemClock.uptimeMillis();
    }

    public T getRealInstance() {
        return mRealInstance;
    }

    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    public boolean isViewable() {
        return mViewable;
    }

    public void setViewable(boolean viewable) {
        mViewable = viewable;
    }

    /**
     * Whether viewability differs from the value last reported (not viewable at first).
     */
    public boolean isViewableChanged() {
        return mViewable != mLastCheckChangedViewable;
    }

    /**
     * Callers set this after reporting, so isViewableChanged stays false until the next change.
     */
    public void setLastCheckChangedViewable(boolean lastCheckChangedViewable) {
        mLastCheckChangedViewable = lastCheckChangedViewable;
    }
}
