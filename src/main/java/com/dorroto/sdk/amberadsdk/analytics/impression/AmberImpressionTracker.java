package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records an impression once a view has stayed at least its minimum percentage on screen for its
 * minimum time: recordImpression(view), then setImpressionRecorded(); the view is then no longer
 * tracked. A view already marked as recorded is only dropped.
 */
public class AmberImpressionTracker {
    /**
     * Poll interval in milliseconds while any view is on screen.
     */
    private static final int PERIOD = 250;

    private final AmberVisibilityTracker mVisibilityTracker;
    private final AmberVisibilityTracker.VisibilityChecker mVisibilityChecker =
            new AmberVisibilityTracker.VisibilityChecker();
    /**
     * Weak keys, so a view no longer referenced elsewhere drops out of tracking.
     */
    private final Map<View, AmberImpressionInterface> mTrackedViews = new WeakHashMap<>();
    /**
     * Views on screen now, each with the time it came on screen.
     */
    private final Map<View, AmberViewableWrapper<AmberImpressionInterface>> mPollingViews = new WeakHashMap<>();
    /**
     * Polls run on the main thread, where view state may be read.
     */
    private final WeakHandler mPollHandler = new WeakHandler(Looper.getMainLooper());
    private final Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public AmberImpressionTracker(Context context) {
        mVisibilityTracker = new AmberVisibilityTracker(context);
        mVisibilityTracker.setVisibilityTrackerListener(new AmberVisibilityTracker.VisibilityTrackerListener() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                for (View view : visibleViews) {
                    AmberImpressionInterface impression = mTrackedViews.get(view);
                    // On screen but no longer tracked here: stop its visibility tracking as well.
                    if (impression == null) {
                        removeView(view);
                        continue;
                    }
                    AmberViewableWrapper<AmberImpressionInterface> wrapper = mPollingViews.get(view);
                    // Coming on screen (or a new impression for the view) starts the clock.
                    if (wrapper == null || wrapper.getRealInstance() != impression) {
                        mPollingViews.put(view, new AmberViewableWrapper<>(impression));
                    }
                }
                // Leaving the screen stops the clock; it starts again on the next return.
                for (View view : invisibleViews) {
                    mPollingViews.remove(view);
                }
                scheduleNextPoll();
            }
        });
    }

    public void addView(View view, AmberImpressionInterface impression) {
        // The same pair again keeps its running clock.
        if (mTrackedViews.get(view) == impression) {
            return;
        }
        // A different impression for the view replaces the old one and restarts its clock.
        removeView(view);
        if (impression.isImpressionRecorded()) {
            return;
        }
        mTrackedViews.put(view, impression);
        mVisibilityTracker.addView(view, impression.getImpressionMinPercentageViewed());
    }

    public void removeView(View view) {
        mVisibilityTracker.removeView(view);
        mTrackedViews.remove(view);
        mPollingViews.remove(view);
    }

    public void destroy() {
        mTrackedViews.clear();
        mPollingViews.clear();
        mVisibilityTracker.destroy();
        mPollHandler.removeMessages(0);
    }

    private void scheduleNextPoll() {
        // At most one poll pending, and none while nothing is on screen.
        if (mPollingViews.isEmpty() || mPollHandler.hasMessages(0)) {
            return;
        }
        mPollHandler.postDelayed(mPollingRunnable, PERIOD);
    }

    private void poll() {
        // A copy, since recording may remove views or destroy this tracker.
        for (View view : new ArrayList<>(mPollingViews.keySet())) {
            AmberViewableWrapper<AmberImpressionInterface> wrapper = mPollingViews.get(view);
            // Removed earlier in this same pass by another view's recording.
            if (wrapper == null) {
                continue;
            }
            AmberImpressionInterface impression = wrapper.getRealInstance();
            // Time counts from when the view last came on screen, not from addView.
            if (!mVisibilityChecker.hasRequiredTimeElapsed(wrapper.getCreatedTimestamp(),
                    impression.getImpressionMinTimeViewed())) {
                continue;
            }
            // Already recorded elsewhere in the meantime: the view is only dropped.
            if (!impression.isImpressionRecorded()) {
                impression.recordImpression(view);
                impression.setImpressionRecorded();
            }
            // The view is dropped either way, so each tracked view gives at most one impression.
            removeView(view);
        }
        // Polling stops by itself once no view is left on screen.
        scheduleNextPoll();
    }
}
