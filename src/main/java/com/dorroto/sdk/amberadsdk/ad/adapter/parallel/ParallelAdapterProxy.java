/*
 * Picks a parallel load strategy from adLoadProcess and forwards each controller's result to it.
 * The strategy decides when to report, and it reports through a callback that passes the results
 * on to the caller's IAdListener. Only the size of controllers is used, as the number of expected
 * results.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.parallel;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;
import com.dorroto.sdk.amberadsdk.manager.IParallelAdapter;
import com.dorroto.sdk.amberadsdk.multinative.base.MultiController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.List;

public class ParallelAdapterProxy implements IParallelAdapter<IAdController, IAd> {
    private static final String TAG = "ParallelAdapterProxy";
    /**
     * Chosen once in the constructor; every load event is delegated to it.
     */
    private IAdLoadProcessStrategy mAdLoadProcessStrategy;

    public ParallelAdapterProxy(Context context, List<IAdController> controllers,
                                int adLoadProcess, int adTypeId, String amberAppId, String amberPlacementId,
                                int bannerSize, long timeOut, IAdListener listener) {
        int adCount = controllers.size();
        ParallelCallbackProxy callbackProxy = new ParallelCallbackProxy(listener);
        // Process 3 selects the replace-load strategy and 4 the plain interruptible one. Any other
        // value selects the deadline-based one, the only path that uses timeOut.
        if (adLoadProcess == 3) {
            mAdLoadProcessStrategy = new ParallelReplaceLoadListenerImpl(
                    context, adLoadProcess, adTypeId, amberAppId, amberPlacementId, bannerSize,
                    adCount, callbackProxy);
        } else if (adLoadProcess == 4) {
            mAdLoadProcessStrategy = new ParallelInterruptibleAdapterImpl(
                    context, adCount, callbackProxy);
        } else {
            mAdLoadProcessStrategy = new OldParallelAdapterImpl(
                    context, adCount, timeOut, callbackProxy);
        }
    }

    @Override
    public void onAdLoadSuccess(IAdController controller, IAd iAd) {
        mAdLoadProcessStrategy.onAdLoadSuccess(controller, iAd);
    }

    @Override
    public void onAdLoadFailure(IAdController controller, AdError adError) {
        mAdLoadProcessStrategy.onAdLoadFailure(controller, adError);
    }

    @Override
    public void returnAdImmediately() {
        // Does nothing when the strategy is not an IParallelAdapter.
        if (mAdLoadProcessStrategy instanceof IParallelAdapter) {
            ((IParallelAdapter) mAdLoadProcessStrategy).returnAdImmediately();
        }
    }

    @Override
    public boolean isDesiredAdReturn() {
        // Reports false for strategies that do not expose IParallelAdResult.
        if (mAdLoadProcessStrategy instanceof IParallelAdResult) {
            return ((IParallelAdResult) mAdLoadProcessStrategy).isDesiredAdReturn();
        }
        return false;
    }

    /**
     * Logs each event, then drops the controller and passes only the ad or error on. A null
     * listener makes every event log-only.
     */
    private static class ParallelCallbackProxy implements IParallelCallback {
        private IAdListener mAdListener;

        public ParallelCallbackProxy(IAdListener listener) {
            mAdListener = listener;
        }

        @Override
        public void onAdLoadSuccess(IAdController controller, IAd iAd) {
            logInfo(TAG, controller, "onAdLoadSuccess");
            if (mAdListener != null) {
                mAdListener.onAdLoadSuccess(iAd);
            }
        }

        @Override
        public void onAdLoadFailure(IAdController controller, AdError adError) {
            logInfo(TAG, controller, "onAdLoadFailure");
            if (mAdListener != null) {
                mAdListener.onAdLoadFailure(adError);
            }
        }

        @Override
        public void onAdShow(IAdController controller, IAd iAd) {
            logInfo(TAG, controller, "onAdShow");
            // Show events reach the listener only if it also implements IOnAdShowListener;
            // otherwise they are just logged.
            if (mAdListener instanceof IOnAdShowListener) {
                ((IOnAdShowListener) mAdListener).onAdShow(iAd);
            }
        }
    }

    /**
     * Writes a verbose line made of the tag, "==>", the event name, "#" and the controller's
     * toString. MultiController instances are skipped entirely.
     */
    protected static void logInfo(String tag, IAdController controller, String type) {
        if (controller instanceof MultiController) {
            return;
        }
        String showStr = String.format("%s ==> %s # %s", tag, type, controller.toString());
        AmberAdLog.v(showStr);
    }
}
