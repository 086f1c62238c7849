/*
 * Wraps one Facebook NativeAd for the SDK's native ad base class and acts as its load listener.
 * loadAd requests the ad. The first onAdLoaded copies text and image URLs into the base class and
 * reports success once; every later load is handled as a refresh. Rendering and click registration
 * go to a FacebookAdRender. prepare remembers the view and click list, and when refreshing is on
 * it schedules a timer that builds and loads a new NativeAd, which onAdLoaded draws into the same
 * view before destroying the previous one.
 */
package com.dorroto.sdk.amberadsdk.facebook.native_;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.lib.ticker.TimeTickerManager;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.lang.ref.WeakReference;
import java.util.List;

class FacebookNativeAd extends AmberNativeAdImpl implements NativeAdListener {

    private NativeAd mNativeAd;
    private FacebookAdRender mAdRender;
    private MediaView mediaView;
    private AdIconView adIconView;
    private View actionButton;

    private final String PLATFORM_NAME = "facebook：";
    /**
     * Set to true after the first successful load; from then on, each onAdLoaded is handled as a
     * refresh.
     */
    private boolean isRefresh = false;
    /**
     * Root view and click list from the last renderAdView and prepare calls, reused to redraw a
     * refreshed ad.
     */
    private View adView = null;
    private List<View> adViews = null;
    /**
     * The NativeAd shown while a refresh loads its successor; destroyed once that one is drawn.
     */
    private NativeAd mLastNativeAd;

    FacebookNativeAd(Context context, int adStep, int adMethod,
                     String amberAppId, String amberPlacementId, String platformAppId,
                     String sdkPlacementId, AmberViewBinder viewBinder, INativeAdListener listener, WeakReference<Context> activity) {
        super(context, adStep, adMethod, 50001, amberAppId, amberPlacementId, platformAppId, sdkPlacementId,
                viewBinder, listener, activity);
        mAdRender = new FacebookAdRender(viewBinder, listener);
        // The NativeAd exists from construction on, so loadAd can be called straight away.
        initAd();
    }

    @Override
    public void initAd() {
        AmberAdLog.v(PLATFORM_NAME + "initAd");
        AmberAdLog.i(PLATFORM_NAME +"placementId = "+ mSdkPlacementId);
        // Each call replaces mNativeAd with a new instance that has this object as its listener;
        // the earlier one is not destroyed here.
        mNativeAd = new NativeAd(mContext, mSdkPlacementId);
        mNativeAd.setAdListener(this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Clears onRefresh, which startRefresh checks before scheduling, on success here and on
        // failure in onError.
        onRefresh = false;
        if (mNativeAd != null) {
            // Runs for refreshes too, so the title, description and image URLs follow the newest
            // ad.
            transformSource(mNativeAd);
            if (isRefresh) {
                // Once destroyAd has cleared startRefresh, a refresh that finishes loading is not
                // drawn, and the old ad is not destroyed here.
                if (startRefresh) {
                    AmberAdLog.v(PLATFORM_NAME + "onRefresh");
                    renderAdView(adView);
                    // Re-registers clicks and, while startRefresh is still set, schedules the next
                    // refresh.
                    prepare(adView, adViews);
                    if (mLastNativeAd != null) {
                        mLastNativeAd.destroy();
                        mLastNativeAd = null;
                    }
                }
            } else {
                isRefresh = true;
                // hasCallback makes the load callback fire once; onError and loadAd share the
                // flag.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadSuccess(this);
                    mAdTrackListener.onAdLoadSuccess(this);
                }
            }
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        onRefresh = false;
        // A failure after the first callback, such as a failed refresh, is not reported, and no
        // new refresh is scheduled here.
        if (!hasCallback) {
            hasCallback = true;
            // A null error is reported with code -1 and an empty message.
            mAdListener.onAdLoadFailure(com.dorroto.sdk.amberadsdk.ad.error.AdError.create(this, adError == null ? -1 : adError.getErrorCode(),
                    adError == null ? "" : adError.getErrorMessage()));
            if (adError != null) {
                mAnalyticsAdapter.sendAdError(adError.getErrorMessage());
            }
        }

    }

    @Override
    public void onAdClicked(Ad ad) {
        mAdListener.onAdClick(this);
        mAdTrackListener.onAdClick(this);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Only the tracking listener hears Facebook-logged impressions; the renderer's tracker
        // calls onAdShow on its own.
        mAdTrackListener.onAdImpression(this);
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    NativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.loadAd();
            // The request callbacks fire as soon as the load starts, before any result arrives.
            mAdListener.onAdRequest(this);
            mAdTrackListener.onAdRequest(this);
        } else if (!hasCallback) {
            hasCallback = true;
            mAdListener.onAdLoadFailure(com.dorroto.sdk.amberadsdk.ad.error.AdError.create(this, "Failed to build NativeAd"));
        }
    }

    @Override
    public View createAdView(ViewGroup parent) {
        AmberAdLog.v(PLATFORM_NAME + "createAdView");
        return mAdRender == null ? null : mAdRender.createAdView(mContext, parent);
    }

    @Override
    public AmberNativeViewHolder renderAdView(View view) {
        AmberAdLog.v(PLATFORM_NAME + "renderAdView");
        // Remembered so that a refresh can redraw into the same view.
        adView = view;
        return mAdRender == null ? null : mAdRender.renderAdView(view, this);
    }

    @Override
    public void prepare(View view) {
        prepare(view, null);
    }

    @Override
    public void prepare(View view, List<View> views) {
        AmberAdLog.v(PLATFORM_NAME + "prepare");
        // A null list is kept as null, so refresh redraws take the same path without a click list.
        adViews = views;
        if (mAdRender != null) {
            if (views == null) {
                mAdRender.prepare(view, this);
            } else {
                mAdRender.prepare(view, views, this);
            }
            if (startRefresh) {
                startRefresh(refreshInterval);
            }
        }
    }

    @Override
    public void startRefresh(long time) {
        // Only one refresh runs at a time, and intervals under 10 × 1000 ms are ignored; for
        // example, 5000 returns without scheduling anything.
        if (onRefresh) {
            return;
        }
        if (time < 10 * DateUtils.SECOND_IN_MILLIS) {
            return;
        }
        super.startRefresh(time);
        // Posted with this ad as token, so destroyAd can cancel it.
        TimeTickerManager.AbsTimeTickerRunnable.mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // A new NativeAd is built for each refresh, and its load result arrives through
                // onAdLoaded; the one shown is kept until then.
                mLastNativeAd = mNativeAd;
                // Swaps in a new NativeAd with this object as its listener; loadAd then starts it
                // and reports a new request.
                initAd();
                loadAd();
            }
        }, this, SystemClock.uptimeMillis() + time);

    }

    @Override
    public void setViewBinder(final AmberViewBinder viewBinder) {
        // A null binder is ignored, and the current layout is kept.
        if (mAdRender != null && viewBinder != null) {
            mAdRender.setViewBinder(viewBinder);
        }
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    /**
     * Set by the renderer in updateAdData and read by its prepare.
     */
    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public void setAdIconView(AdIconView adIconView) {
        this.adIconView = adIconView;
    }

    public View getActionButton() {
        return actionButton;
    }

    public void setActionButton(View actionButton) {
        this.actionButton = actionButton;
    }

    @Override
    protected void destroyAd() {
        // A pending refresh is cancelled, and a refresh already loading is not drawn or
        // rescheduled.
        TimeTickerManager.AbsTimeTickerRunnable.mHandler.removeCallbacksAndMessages(this);
        startRefresh = false;
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        // The previous ad kept during a refresh is destroyed as well.
        if (mLastNativeAd != null) {
            mLastNativeAd.destroy();
        }
        notifyAdDestroy();
    }

    /**
     * Image URLs are set only when Facebook provides the image; text fields are copied exactly as
     * returned.
     */
    private void transformSource(NativeAd nativeAd) {
        if (nativeAd != null) {
            setTitle(nativeAd.getAdvertiserName());
            setDescription(nativeAd.getAdBodyText());
            if (nativeAd.getAdCoverImage() != null) {
                setMainImageUrl(nativeAd.getAdCoverImage().getUrl());
            }
            if (nativeAd.getAdIcon() != null) {
                setIconImageUrl(nativeAd.getAdIcon().getUrl());
            }
            setCallToAction(nativeAd.getAdCallToAction());
        }

    }

}
