/*
 * Writes a verbose log line for each listener callback it receives. The tag marks whether the
 * delegate sits on the source or the destination side. On the source side, callbacks whose ad is
 * an `IMultiAd` are not logged. Chain-start and tick events carry no ad.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IMultiAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.listener.delegate.dest.core.IAdListenerDelegate;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class LogAdListenerDelegate implements IAdListenerDelegate {

    private final boolean isCreateBySrc;
    private final String TAG;

    public LogAdListenerDelegate(boolean isCreateBySrc) {
        this.isCreateBySrc = isCreateBySrc;
        // The tag is fixed at construction, so one instance always logs under a single side's
        // name.
        this.TAG = isCreateBySrc ? "SrcAdListenerLog" : "DestAdListenerLog";
    }

    @Override
    public void onAdChainBeginRun(IAdSpace adSpace) {
        // No ad is passed, so the multi-ad filter never suppresses this line; only the space's
        // class name is logged.
        logInfo(null, "onAdChainBeginRun " + adSpace.getClass().getSimpleName());
    }

    @Override
    public void onAdRequest(IAd ad) {
        logInfo(ad, "onAdRequest");
    }

    @Override
    public void onAdLoadSuccess(IAd ad) {
        logInfo(ad, "onAdLoadSuccess");
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        // The ad is taken from the error's target, so source-side failures of multi ads are
        // filtered like other events.
        logInfo(error.getTarget(), "onAdLoadFailure " + error.toString());
    }

    @Override
    public void onAdShow(IAd ad) {
        logInfo(ad, "onAdShow");
    }

    @Override
    public void onAdClosed(IAd ad) {
        logInfo(ad, "onAdClosed");
    }

    @Override
    public void onAdClick(IAd ad) {
        logInfo(ad, "onAdClick");
    }

    @Override
    public void onRewardVideoStarted(IRewardVideoAd ad) {
        logInfo(ad, "onRewardVideoStarted");
    }

    @Override
    public void onRewardVideoCompleted(IRewardVideoAd ad) {
        logInfo(ad, "onRewardVideoCompleted");
    }

    @Override
    public void onRewarded(IRewardVideoAd ad) {
        logInfo(ad, "IRewardVideoAd");
    }

    @Override
    public void onAdTick(long time) {
        logInfo(null, "onAdTick " + time);
    }

    private void logInfo(IAd ad, String msg) {
        // Only source-side multi ads are skipped; the destination side logs them too.
        if (isCreateBySrc && ad instanceof IMultiAd) {
            return;
        }
        // For example, a destination `onAdRequest` logs "DestAdListenerLog ==> onAdRequest # "
        // followed by the ad's `toString()`, or "null" when no ad is given.
        AmberAdLog.v(String.format("%s ==> %s # %s", TAG, msg, ad));
    }
}
