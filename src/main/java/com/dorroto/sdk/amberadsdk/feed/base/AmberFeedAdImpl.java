/*
 * Base for feed ads that wrap a platform-specific ad bean. Subclasses report results through the
 * `perform*` methods, which deliver at most one load outcome (guarded by `hasCallback`) and, for
 * rendering ads, at most one render outcome (guarded by `renderCallback`). When `shouldRender()`
 * is true, a load success only stores the bean, and the listener hears success only after
 * `performRenderSuccessCallback` supplies the view. Setting the view starts an impression tracker
 * that calls `onAdShow` once the view has been seen long enough.
 */
package com.dorroto.sdk.amberadsdk.feed.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IFeedAdListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionInterface;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionTracker;

import java.lang.ref.WeakReference;

public abstract class AmberFeedAdImpl<AdBean> extends AmberFeedAd implements IAdAnalytics {
    //ad
    protected AdBean mAdBean;
    //local
    private volatile boolean hasCallback;
    /**
     * Guards render outcomes separately from load outcomes, so a rendering ad can first load and
     * then succeed or fail at rendering exactly once.
     */
    private volatile boolean renderCallback;
    //FeedMediaTemplate
    protected final FeedMediaTemplate template;
    //ad data
    protected View adView;
    //Impression
    private boolean mImpressionRecorded = false;
    /**
     * Receives every success, failure and show callback. It is read without a null check
     * everywhere except inside the impression callback.
     */
    protected final IFeedAdListener mAdListener;
    /**
     * Built once per ad from the same ids as the ad; failures in the `perform*` methods send their
     * error code through it.
     */
    protected final AdEventAnalyticsAdapter mAnalyticsAdapter;

    public AmberFeedAdImpl(Context context, int adStep, int adLoadMethod, int adPlatformId, String amberAppId, String amberPlacementId,
                           String sdkAppId, String sdkPlacementId, FeedMediaTemplate template, WeakReference<Context> activityContext,
                           IFeedAdListener adListener) {
        super(context, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId);
        this.template = template;
        mAdListener = adListener;
        mAnalyticsAdapter = new AdEventAnalyticsAdapter(adStep, mContext, mAdPlatformId, mAmberAppId, mAmberPlacementId, mSdkAppId, mSdkPlacementId, 3, adLoadMethod, activityContext);
    }

    @Override
    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return mAnalyticsAdapter;
    }

    @Override
    public View getAdView(ViewGroup parent) {
        // The parent is ignored; this returns whatever view was last set, which is null until
        // `setAdView` runs.
        return getAdView();
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Hook run with the bean after it is stored and before any success callback, so subclasses can
     * prepare or start rendering here.
     */
    protected void onLoadSuccess(AdBean adData) {

    }

    /**
     * False by default, so a load success is also the final success. Subclasses return true to
     * delay success until a render result arrives.
     */
    protected boolean shouldRender() {
        return false;
    }

    /**
     * For example, a non-rendering ad calls this once: the bean is stored, `onLoadSuccess` runs,
     * and the listener fires. A later load failure is then ignored because `hasCallback` is
     * already set.
     */
    protected final void performLoadSuccessCallback(AdBean adData) {
        if (!hasCallback) {
            hasCallback = true;
            this.mAdBean = adData;
            onLoadSuccess(adData);
            if (!shouldRender()) {
                mAdListener.onAdLoadSuccess(this);
            }
        }
    }

    /**
     * Ignored for non-rendering ads and after the first render result. It sets the view before
     * notifying the listener, so `getAdView()` is ready inside `onAdLoadSuccess`.
     */
    protected final void performRenderSuccessCallback(View adView) {
        if (shouldRender() && !renderCallback) {
            renderCallback = true;
            setAdView(adView);
            mAdListener.onAdLoadSuccess(this);
        }
    }

    /**
     * Reports a render failure once, prefixing the message with "render failed:", and logs the
     * code as an ad error.
     */
    protected final void performRenderFailedCallback(int errorCode, String errorMsg) {
        if (shouldRender() && !renderCallback) {
            renderCallback = true;
            mAdListener.onAdLoadFailure(AdError.create(this, errorCode, "render failed:" + errorMsg));
            mAnalyticsAdapter.sendAdError(String.valueOf(errorCode));
        }
    }

    /**
     * Shares `hasCallback` with the success path, so whichever of load success or failure comes
     * first wins and the other is dropped.
     */
    protected final void performLoadFailCallback(int errCode, String message) {
        if (!hasCallback) {
            hasCallback = true;
            mAdListener.onAdLoadFailure(AdError.create(this, errCode, message));
            mAnalyticsAdapter.sendAdError(String.valueOf(errCode));
        }
    }

    /**
     * Each call replaces the stored view but starts impression tracking only until one impression
     * has been recorded.
     */
    protected void setAdView(View adView) {
        this.adView = adView;
        setRecordImpression(adView);
    }

    /**
     * Once `mImpressionRecorded` is true, no new tracker is made. Until then each call adds
     * another tracker bound to that view.
     */
    private void setRecordImpression(View adView) {
        if (mImpressionRecorded) return;
        final AmberImpressionTracker impressionTracker = new AmberImpressionTracker(adView.getContext());
        impressionTracker.addView(adView, new AmberImpressionInterface() {

            @Override
            public void recordImpression(View adView) {
                if (mAdListener != null) {
                    mAdListener.onAdShow(AmberFeedAdImpl.this);
                }
                // The view is removed from the tracker after its first impression, so `onAdShow`
                // is not raised again by this tracker.
                impressionTracker.removeView(adView);
            }

            @Override
            public boolean isImpressionRecorded() {
                return mImpressionRecorded;
            }

            @Override
            public void setImpressionRecorded() {
                mImpressionRecorded = true;
            }

            @Override
            public int getImpressionMinPercentageViewed() {
                // The view must be at least 50 percent visible, together with the time below, to
                // count as an impression.
                return 50;
            }

            @Override
            public int getImpressionMinTimeViewed() {
                // The view must stay visible for at least 1000 ms before the impression is
                // recorded.
                return 1000;
            }
        });
    }

}
