/*
 * Reports when a tracked ad view becomes or stops being viewable, once the minimum time given by
 * that view's impression has passed. AmberVisibilityTracker reports visible and invisible views,
 * and the listener installed in the constructor records each view's state in a polling wrapper. A
 * runnable on the main looper checks the wrappers every 100 ms and calls onViewableChanged only
 * when the minimum time has passed and the state differs from the last one reported. addView,
 * removeView and the listener keep the impression map and the wrapper map in step. With the
 * default constructor both maps are WeakHashMaps, so entries go once a view is not referenced
 * elsewhere.
 */
package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 包装 VisibilityTrackerListener，实现 onViewableChanged 回调
 */
public class AdViewableTracker {

    /**
     * Implemented by the ad: it supplies the minimum visible time and minimum visible percentage,
     * and it receives the viewable changes.
     */
    public interface IAmberImpression {
        int getImpressionMinTimeViewed();

        int getImpressionMinPercentageViewed();

        void onViewableChanged(View view, boolean isViewable);
    }

    /**
     * Poll interval in milliseconds.
     */
    private static final int PERIOD = 100;

    private final AmberVisibilityTracker mVisibilityTracker;
    private final AmberVisibilityTracker.VisibilityChecker mVisibilityChecker;

    // Map of tracked views -> impression.
    private final Map<View, IAmberImpression> mTrackedViews;
    // Map of tracked views -> polling wrapper.
    private final Map<View, AmberViewableWrapper<IAmberImpression>> mPollingViews;

    /**
     * Posts the polling runnable on the main looper; scheduleNextPoll asks it whether a message
     * with what 0 is pending before posting again.
     */
    private final WeakHandler mPollHandler;
    private final PollingRunnable mPollingRunnable;
    private AmberVisibilityTracker.VisibilityTrackerListener mVisibilityTrackerListener;

    public AdViewableTracker(Context context) {
        this(new AmberVisibilityTracker(context),
                new AmberVisibilityTracker.VisibilityChecker(),
                new WeakHashMap<>(),
                new WeakHashMap<>(),
                new WeakHandler(Looper.getMainLooper()));
    }

    /**
     * Takes every collaborator as a parameter, so the maps and handler can be supplied by a caller
     * other than the public constructor.
     */
    AdViewableTracker(AmberVisibilityTracker visibilityTracker,
                      AmberVisibilityTracker.VisibilityChecker visibilityChecker,
                      Map<View, IAmberImpression> trackedViews,
                      Map<View, AmberViewableWrapper<IAmberImpression>> pollingViews,
                      WeakHandler pollHandler) {
        mVisibilityTracker = visibilityTracker;
        mVisibilityChecker = visibilityChecker;
        mTrackedViews = trackedViews;
        mPollingViews = pollingViews;
        mPollHandler = pollHandler;
        mPollingRunnable = new PollingRunnable();

        mVisibilityTrackerListener = new AmberVisibilityTracker.VisibilityTrackerListener() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews,
                                            List<View> invisibleViews) {

                for (final View visibleView : visibleViews) {
                    IAmberImpression impressionTrackers = mTrackedViews.get(visibleView);
                    // A view reported by the tracker but no longer tracked here is dropped from
                    // both maps and from the tracker.
                    if (impressionTrackers == null) {
                        removeView(visibleView);
                        continue;
                    }

                    AmberViewableWrapper<IAmberImpression> adWrapperPollingWrapper =
                            mPollingViews.get(visibleView);
                    // A wrapper is reused only while it belongs to the same impression. A new
                    // impression on the view gets a fresh wrapper, so the creation time that the
                    // poll measures against starts again.
                    if (adWrapperPollingWrapper == null
                            || !impressionTrackers.equals(adWrapperPollingWrapper.getRealInstance())) {
                        adWrapperPollingWrapper = new AmberViewableWrapper<>(impressionTrackers);
                        mPollingViews.put(visibleView, adWrapperPollingWrapper);
                    }
                    adWrapperPollingWrapper.setViewable(true);
                }

                for (final View invisibleView : invisibleViews) {
                    IAmberImpression impressionTrackers = mTrackedViews.get(invisibleView);
                    if (impressionTrackers == null) {
                        removeView(invisibleView);
                        continue;
                    }

                    AmberViewableWrapper<IAmberImpression> adWrapperPollingWrapper =
                            mPollingViews.get(invisibleView);
                    if (adWrapperPollingWrapper == null
                            || !impressionTrackers.equals(adWrapperPollingWrapper.getRealInstance())) {
                        adWrapperPollingWrapper = new AmberViewableWrapper<>(impressionTrackers);
                        mPollingViews.put(invisibleView, adWrapperPollingWrapper);
                    }
                    adWrapperPollingWrapper.setViewable(false);
                }
                // Each visibility report keeps polling going; scheduleNextPoll adds nothing if a
                // poll is already pending.
                scheduleNextPoll();
            }
        };
        mVisibilityTracker.setVisibilityTrackerListener(mVisibilityTrackerListener);
    }

    public void addView(final View view, IAmberImpression impression) {
        // 同一个view监听同一个广告，不用再添加
        if (mTrackedViews.get(view) == impression) {
            return;
        }
        removeView(view);
        mTrackedViews.put(view, impression);
        // The tracker gets the impression's minimum percentage, so each view is judged visible
        // against its own threshold.
        mVisibilityTracker.addView(view, impression.getImpressionMinPercentageViewed());
    }


    void scheduleNextPoll() {
        // Skips posting while a message with what 0 is pending, so repeated visibility reports do
        // not queue extra polls.
        if (mPollHandler.hasMessages(0)) {
            return;
        }
        mPollHandler.postDelayed(mPollingRunnable, PERIOD);
    }

    private void removeView(final View view) {
        mVisibilityTracker.removeView(view);
        mTrackedViews.remove(view);
        mPollingViews.remove(view);
    }

    public void clear() {
        mTrackedViews.clear();
        mPollingViews.clear();
        mVisibilityTracker.clear();
        // Removes any queued poll along with all tracked state.
        mPollHandler.removeMessages(0);
    }

    public void destroy() {
        clear();
        mVisibilityTracker.destroy();
        mVisibilityTrackerListener = null;
    }

    class PollingRunnable implements Runnable {
        @Override
        public void run() {
            // Iterates the wrappers only; removeView drops a view's wrapper together with its
            // impression.
            for (Map.Entry<View, AmberViewableWrapper<IAmberImpression>> entry : mPollingViews.entrySet()) {
                View view = entry.getKey();
                AmberViewableWrapper<IAmberImpression> wrapper = entry.getValue();
                IAmberImpression realInstance = wrapper.getRealInstance();

                boolean hasRequiredTimeElapsed = mVisibilityChecker
                        .hasRequiredTimeElapsed(wrapper.getCreatedTimestamp(),
                                realInstance.getImpressionMinTimeViewed());
                // Example: with a minimum time of 1000 ms, a wrapper created at time T that turned
                // viewable is reported on the first poll the checker judges to be past T + 1000.
                // Polls before that, or with no change since the last report, do nothing.
                if (hasRequiredTimeElapsed && wrapper.isViewableChanged()) {
                    // The state is recorded as last reported before the callback, so each change
                    // is delivered once.
                    wrapper.setLastCheckChangedViewable(wrapper.isViewable());
                    realInstance.onViewableChanged(view, wrapper.isViewable());
                }
            }

            // Reschedules itself, so polling repeats every PERIOD ms until clear or destroy
            // removes the pending message.
            scheduleNextPoll();
        }
    }
}
