package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;
import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionHelper;
import com.dorroto.sdk.amberadsdk.track.AdTrackListenerImpl;
import com.dorroto.sdk.amberadsdk.view.AdViewWrapper;

import java.lang.ref.WeakReference;

/**
 * Base of the platforms' banners: a platform sets its loaded view with setAdView, and getAdView
 * hands it out in an AdViewWrapper whose impression is reported once.
 */
public abstract class AmberBannerAdImpl extends AmberBannerAd implements IAdAnalytics {
    protected final String TAG = getClass().getSimpleName();
    protected final int bannerSize;
    /**
     * The platform's banner view, or (for a platform that overrides getAdView) the built view.
     */
    protected View adView;
    /**
     * Volatile, so a value written on a platform's callback thread is seen on other threads.
     */
    protected volatile boolean hasCallback;
    protected final IBannerAdListener mAdListener;
    protected final AdTrackListenerImpl mAdTrackListener;
    protected AdEventAnalyticsAdapter mAnalyticsAdapter;
    private View mWrapperView;

    public AmberBannerAdImpl(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            int bannerSize, WeakReference<Context> activityContext, IBannerAdListener adListener) {
        super(context, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        this.bannerSize = bannerSize;
        mAdListener = adListener;
        mAdTrackListener = new AdTrackListenerImpl(context, this);
        // Type 2, the same id that the banner base classes pass.
        mAnalyticsAdapter = new AdEventAnalyticsAdapter(adStep, context, adPlatformId, amberAppId,
                amberPlacementId, sdkAppId, sdkPlacementId, 2, adLoadMethod, activityContext);
    }

    /**
     * Must come before the first getAdView; once the wrapper exists, a new view is not picked up.
     */
    protected void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Null until the banner has loaded.
     */
    @Override
    public View getAdView(ViewGroup parent) {
        // Built once; later calls return the same wrapper, so the impression is tracked only once.
        if (mWrapperView == null && adView != null) {
            mWrapperView = new AdViewWrapper(mContext, adView, this);
            // Impression tracking starts when the view is first handed out, not when it loads.
            new ImpressionHelper<>(this, new IOnAdShowListener<AmberBannerAdImpl>() {
                @Override
                public void onAdShow(AmberBannerAdImpl ad) {
                    // The app hears the show before the platform's own notify.
                    mAdListener.onAdShow(ad);
                    onAdShowNotify();
                }
            }).startRecordImpression(mWrapperView);
        }
        return mWrapperView;
    }

    /**
     * Called once the banner's view has been seen; platforms report it to their tracking.
     */
    protected void onAdShowNotify() {
    }

    @Override
    public int getBannerSize() {
        return bannerSize;
    }

    @Override
    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return mAnalyticsAdapter;
    }

    protected abstract void initAd();

    protected abstract void loadAd();
}
