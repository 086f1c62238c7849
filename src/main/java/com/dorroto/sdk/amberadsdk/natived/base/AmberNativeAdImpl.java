/*
 * getAdView drives the platform hooks in a fixed order. It calls createAdView, wraps the result in
 * an AdViewWrapper, calls renderAdView on the wrapper, and then calls one of the two prepare
 * overloads, depending on whether the binder registered click views. The finished view is cached,
 * so later calls skip all of these steps. Each ad also gets its own tracking listener and an
 * analytics adapter tagged with ad type 1. The text and URL fields are plain holders that the
 * setters fill.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.track.AdTrackListenerImpl;
import com.dorroto.sdk.amberadsdk.view.AdViewWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base of the platforms' native ads: holds the ad's texts and listeners, and builds the ad view
 * from the platform's create / render / prepare steps.
 */
public abstract class AmberNativeAdImpl extends AmberNativeAd implements IAdAnalytics {
    /**
     * True while a refresh load is pending.
     */
    protected boolean onRefresh;
    /**
     * True once refreshing was asked for; later loads are drawn into the view already shown.
     */
    protected boolean startRefresh;
    /**
     * Milliseconds between refreshes, as stored by startRefresh; it stays 0 until that call.
     */
    protected long refreshInterval;
    /**
     * Not read or written in this class; volatile makes a write on one thread visible to reads on
     * others.
     */
    protected volatile boolean hasCallback;
    protected final INativeAdListener mAdListener;
    protected final AdTrackListenerImpl mAdTrackListener;
    /**
     * Not final, so a subclass may replace it; getAnalyticsAdapter returns whichever adapter is
     * current.
     */
    protected AdEventAnalyticsAdapter mAnalyticsAdapter;
    protected final AmberViewBinder mViewBinder;
    /**
     * Cached result of getAdView; it stays null until a build succeeds, so a failed build is tried
     * again on the next call.
     */
    private View mAdView;

    private String mTitle;
    private String mDescription;
    private String mMainImageUrl;
    private String mIconImageUrl;
    private String mAdChoiceUrl;
    private String mCallToAction;
    private String mJumpLink;
    private String mReferrer;

    public AmberNativeAdImpl(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            AmberViewBinder viewBinder, INativeAdListener adListener,
            WeakReference<Context> activityContext) {
        super(context, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        mViewBinder = viewBinder;
        mAdListener = adListener;
        mAdTrackListener = new AdTrackListenerImpl(context, this);
        // 1 is the native ad type; the activity context is held in a WeakReference, so the adapter
        // does not keep the activity alive.
        mAnalyticsAdapter = new AdEventAnalyticsAdapter(adStep, context, adPlatformId, amberAppId,
                amberPlacementId, sdkAppId, sdkPlacementId, 1, adLoadMethod, activityContext);
    }

    /**
     * Builds the view once: the platform's layout in an AdViewWrapper, rendered and made
     * clickable (the binder's click views, or the platform's default); later calls return it.
     */
    @Override
    public View getAdView(ViewGroup parent) {
        if (mAdView == null) {
            View contentView = createAdView(parent);
            // When the platform gives no layout, mAdView stays null, and the next call starts over
            // from createAdView.
            if (contentView == null) {
                return null;
            }
            // render and prepare get the wrapper, not the content view, so the views they find or
            // register sit under it.
            View adView = new AdViewWrapper(mContext, contentView, this);
            renderAdView(adView);
            // findClickViews returns null when no ids were registered, and the platform's own
            // prepare then picks the click area. A registered list goes to the two-argument
            // prepare even if it comes back empty: with ids a and b registered and only a present
            // in the layout, the list holds one view.
            List<View> clickViews = mViewBinder == null ? null : mViewBinder.findClickViews(adView);
            if (clickViews == null) {
                prepare(adView);
            } else {
                prepare(adView, clickViews);
            }
            // Cached only after render and prepare have run, so a second call never renders or
            // registers the same view again.
            mAdView = adView;
        }
        return mAdView;
    }

    @Override
    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return mAnalyticsAdapter;
    }

    /**
     * Marks a refresh pending every refreshTime ms; the platform schedules the reload.
     */
    public void startRefresh(long refreshTime) {
        // Nothing in this class clears either flag, so isRefreshAd stays true once this has been
        // called.
        startRefresh = true;
        onRefresh = true;
        refreshInterval = refreshTime;
    }

    public boolean isRefreshAd() {
        return startRefresh;
    }

    protected abstract void initAd();

    protected abstract void loadAd();

    /**
     * Returns the inflated platform layout, or null, which makes getAdView return null.
     */
    protected abstract View createAdView(ViewGroup parent);

    /**
     * Called once per successful build, on the wrapper; the returned holder is not kept here.
     */
    protected abstract AmberNativeViewHolder renderAdView(View view);

    /**
     * Called with the wrapper when the binder registered no click views, or when there is no
     * binder.
     */
    protected abstract void prepare(View view);

    /**
     * Called with the registered views found under the wrapper; the list can be empty when none of
     * the ids exist there.
     */
    protected abstract void prepare(View view, List<View> clickViews);

    /**
     * mViewBinder is final, so a subclass that accepts a new binder must keep it itself.
     */
    public abstract void setViewBinder(AmberViewBinder viewBinder);

    /**
     * The text and URL fields start as null, and no setter checks the value it is given.
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    public String getAdChoiceUrl() {
        return mAdChoiceUrl;
    }

    public void setAdChoiceUrl(String adChoiceUrl) {
        mAdChoiceUrl = adChoiceUrl;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public String getJumpLink() {
        return mJumpLink;
    }

    public void setJumpLink(String jumpLink) {
        mJumpLink = jumpLink;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public void setReferrer(String referrer) {
        mReferrer = referrer;
    }
}
