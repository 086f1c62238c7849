/*
 * Reports at most one load result per instance to the load strategy and adds a 15-second timeout
 * that starts with the first ad request. onAdRequest posts a TimeoutRunnable on the main-thread
 * handler; a success or failure sets its flag and removes that runnable. If neither came in time,
 * the runnable records a timeout with the ad's analytics adapter and fails the load through this
 * same onAdLoadFailure. SrcAdListenerDelegate uses it for load methods other than 2, 3 and 4.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.src;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

class SerialAdListenerDelegateImpl extends AbstractAdListenerDelegate {

    /**
     * Static and bound to the main looper, so the timeout runs on the main thread whichever thread
     * made the request.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private boolean hasLoadSuccess;
    private boolean hasLoadFailure;

    private IAdLoadProcessStrategy mAdLoadProcessStrategy;
    private Runnable mTimeoutRunnable;

    public SerialAdListenerDelegateImpl(IAdController adController, IAdListener adListener) {
        super(adController, adListener);
    }

    @Override
    public void setAdLoadProcessStrategy(IAdLoadProcessStrategy adLoadProcessStrategy) {
        mAdLoadProcessStrategy = adLoadProcessStrategy;
    }

    @Override
    public synchronized void onAdRequest(IAd iAd) {
        super.onAdRequest(iAd);
        // Only the first request starts a timer, so a request at 0 s and another at 10 s both time
        // out at 15 s if no result came.
        if (mTimeoutRunnable == null) {
            mTimeoutRunnable = new TimeoutRunnable(iAd);
            sHandler.postDelayed(mTimeoutRunnable, 15 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    @Override
    public void onAdLoadSuccess(IAd ad) {
        // A success after a failure (e.g. the timeout) is dropped, so the strategy sees one result.
        if (!hasLoadSuccess && !hasLoadFailure) {
            hasLoadSuccess = true;
            sHandler.removeCallbacks(mTimeoutRunnable);
            mAdLoadProcessStrategy.onAdLoadSuccess(mAdController, ad);
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        if (!hasLoadSuccess && !hasLoadFailure) {
            hasLoadFailure = true;
            sHandler.removeCallbacks(mTimeoutRunnable);
            mAdLoadProcessStrategy.onAdLoadFailure(mAdController, error);
        }
    }

    private class TimeoutRunnable implements Runnable {

        private IAd mAd;

        public TimeoutRunnable(IAd ad) {
            mAd = ad;
        }

        @Override
        public void run() {
            if (!hasLoadSuccess && !hasLoadFailure) {
                String errorMsg = "error_timeout";
                if (mAd instanceof IAdAnalytics) {
                    AdEventAnalyticsAdapter analyticsAdapter = ((IAdAnalytics) mAd).getAnalyticsAdapter();
                    if (analyticsAdapter != null) {
                        analyticsAdapter.sendTimeoutAdError(errorMsg);
                    }
                }
                // Uses code -1 with error_timeout; because this sets hasLoadFailure, a success
                // arriving later is dropped.
                SerialAdListenerDelegateImpl.this.onAdLoadFailure(AdError.create(mAd, -1, errorMsg));
            }
        }
    }
}
