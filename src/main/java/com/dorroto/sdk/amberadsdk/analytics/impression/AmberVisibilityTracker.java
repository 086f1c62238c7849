/*
 * Tracks views against their minimum on-screen percentage and reports, in one batched callback,
 * which views are visible and which are not. addView attaches a pre-draw listener to the view's
 * tree observer and schedules a check. Every pre-draw schedules another check, but a pending flag
 * keeps at most one check posted at a time, run 100 ms later on the main looper. Views are held
 * weakly, so a collected view drops out of tracking without removeView.
 */
package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports which tracked views are at least their minimum percentage on screen. A check runs
 * shortly after a tracked view is added and whenever its window is about to draw.
 */
public class AmberVisibilityTracker {

    /**
     * Receives every tracked view on each check, not only the views whose state changed.
     */
    public interface VisibilityTrackerListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    public static class VisibilityChecker {
        private final Rect mClipRect = new Rect();

        /**
         * Times are SystemClock.uptimeMillis, as AmberViewableWrapper takes them.
         */
        public boolean hasRequiredTimeElapsed(long startTimeMillis, int minTimeViewed) {
            // Example: start 1000, now 1600 and minimum 500 give 600 >= 500, so true; a zero or
            // negative minimum is met at once.
            return SystemClock.uptimeMillis() - startTimeMillis >= minTimeViewed;
        }

        boolean isVisible(View view, int minPercentageViewed) {
            // A view that is not shown, or that has no part in the window's visible area, counts
            // as invisible.
            if (view == null || !view.isShown() || !view.getGlobalVisibleRect(mClipRect)) {
                return false;
            }
            // Longs keep the area products, and their later scaling by 100, from overflowing int
            // on large views.
            long visibleArea = (long) mClipRect.width() * mClipRect.height();
            long totalArea = (long) view.getWidth() * view.getHeight();
            // Cross-multiplies instead of dividing: visible 50x100 of a 100x100 view at 50 percent
            // gives 5000*100 >= 50*10000, so true. A view of zero size is never visible.
            return totalArea > 0 && visibleArea * 100 >= minPercentageViewed * totalArea;
        }
    }

    /**
     * Checks are batched: many draws within this delay give one check.
     */
    private static final int VISIBILITY_CHECK_DELAY_MILLIS = 100;

    private final Map<View, TrackingInfo> mTrackedViews = new WeakHashMap<>();
    private final VisibilityChecker mVisibilityChecker = new VisibilityChecker();
    private final Handler mVisibilityHandler;
    private final Runnable mVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the check so that a draw during or after it can schedule
            // the next check.
            mIsVisibilityScheduled = false;
            checkVisibility();
        }
    };
    private VisibilityTrackerListener mVisibilityTrackerListener;
    private boolean mIsVisibilityScheduled;

    public AmberVisibilityTracker(Context context) {
        mVisibilityHandler = new Handler(context.getMainLooper());
    }

    public void setVisibilityTrackerListener(VisibilityTrackerListener listener) {
        mVisibilityTrackerListener = listener;
    }

    public void addView(View view, int minPercentageViewed) {
        // Re-adding a view replaces its threshold and detaches its old listener first, so the view
        // never carries two pre-draw listeners from this tracker.
        removeView(view);
        TrackingInfo info = new TrackingInfo(minPercentageViewed);
        mTrackedViews.put(view, info);
        view.getViewTreeObserver().addOnPreDrawListener(info.mPreDrawListener);
        scheduleVisibilityCheck();
    }

    public void removeView(View view) {
        TrackingInfo info = mTrackedViews.remove(view);
        if (info != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws, so a dead
            // observer is skipped.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(info.mPreDrawListener);
            }
        }
    }

    public void clear() {
        // Iterates over a copy because removeView changes the map.
        for (View view : new ArrayList<>(mTrackedViews.keySet())) {
            removeView(view);
        }
        mVisibilityHandler.removeCallbacks(mVisibilityRunnable);
        mIsVisibilityScheduled = false;
    }

    public void destroy() {
        clear();
        mVisibilityTrackerListener = null;
    }

    private void scheduleVisibilityCheck() {
        // Batching: any pre-draws that come while a check is pending add no further posts.
        if (mIsVisibilityScheduled) {
            return;
        }
        mIsVisibilityScheduled = true;
        mVisibilityHandler.postDelayed(mVisibilityRunnable, VISIBILITY_CHECK_DELAY_MILLIS);
    }

    private void checkVisibility() {
        List<View> visibleViews = new ArrayList<>();
        List<View> invisibleViews = new ArrayList<>();
        for (Map.Entry<View, TrackingInfo> entry : mTrackedViews.entrySet()) {
            if (mVisibilityChecker.isVisible(entry.getKey(), entry.getValue().mMinPercentageViewed)) {
                visibleViews.add(entry.getKey());
            } else {
                invisibleViews.add(entry.getKey());
            }
        }
        if (mVisibilityTrackerListener != null) {
            mVisibilityTrackerListener.onVisibilityChanged(visibleViews, invisibleViews);
        }
    }

    private class TrackingInfo {
        final int mMinPercentageViewed;
        final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scheduleVisibilityCheck();
                // Returning true lets the draw go ahead; the listener only observes the draw.
                return true;
            }
        };

        TrackingInfo(int minPercentageViewed) {
            mMinPercentageViewed = minPercentageViewed;
        }
    }
}
