/*
 * Wraps an AdMob native ad loader in the SDK's native ad base class. The constructor builds an
 * AdLoader once. loadAd sends a request, and the loader's callbacks either go to onAdLoaded or
 * report a failure to the ad and tracking listeners. The first loaded ad becomes the native source
 * and is reported once, guarded by hasCallback. Later loads replace it only while refresh is on,
 * and then the last rendered view is rendered and prepared again. prepare schedules the next
 * reload on a shared ticker handler, destroyAd cancels it and releases the source, and drawing is
 * delegated to AdMobAdvancedRender.
 */
package com.dorroto.sdk.amberadsdk.admob.native_;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.lib.ticker.TimeTickerManager;
import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.options.NativeAdOptions;
import com.dorroto.sdk.amberadsdk.admob.Utils;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.privacy.AdPrivacyChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.ref.WeakReference;
import java.util.List;

class AdMobNativeAd extends AmberNativeAdImpl {
    private final String TAG = "Admob advanced：";
    private AdLoader mAdLoader;
    private NativeAdSourceCompat mNativeAdSource;
    private AdMobAdvancedRender admobAdvancedRender;
    /**
     * Last view passed to renderAdView; a refresh renders into it again, so a refresh before any
     * render passes null.
     */
    private View adView = null;
    private NativeAdOptions mAdOptions;

    AdMobNativeAd(Context context, int adstep, int adLoadMethod, String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
                  AmberViewBinder amberViewBinder, INativeAdListener nativeAdListener, WeakReference<Context> activityContext, NativeAdOptions mAdOptions) {
        // Passes the same 50002 constant that AdMobNativeController gives its own base class.
        super(context, adstep, adLoadMethod, 50002, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId, amberViewBinder, nativeAdListener, activityContext);
        this.mAdOptions = mAdOptions;
        admobAdvancedRender = new AdMobAdvancedRender(amberViewBinder, nativeAdListener);
        // The loader is built only here, so loadAd and every timed reload reuse this one AdLoader.
        initAd();
    }

    @Override
    public void initAd() {
        AmberAdLog.v(TAG + "initAd");
        AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mSdkPlacementId);
        // Only one format is registered per loader: with isOnlyAppInstallAd set, only app install
        // ads are requested; otherwise unified native ads are requested, and their paid events are
        // forwarded.
        if (mAdOptions != null && mAdOptions.isOnlyAppInstallAd()) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    onAdLoaded(ad);
                }
            });
        } else {
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    onAdLoaded(unifiedNativeAd);
                    // The paid listener is attached after onAdLoaded has run, and only for a
                    // non-null ad.
                    if (unifiedNativeAd != null) {
                        unifiedNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                Utils.sendUserAdValue(AdMobNativeAd.this, adValue);
                            }
                        });
                    }
                }
            });
        }
        // The same listener handles the first load and every refresh; the options ask for a single
        // image and take the AdChoices placement from the SDK instance.
        mAdLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing onRefresh lets a later startRefresh call schedule again instead of
                // returning early.
                onRefresh = false;
                // hasCallback limits the load result to one report per instance, so a failed
                // refresh after a successful first load reaches neither the listener nor the
                // analytics adapter.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadFailure(AdError.create(AdMobNativeAd.this, loadAdError.getCode(), loadAdError.getMessage()));
                    // 自定义上报
                    mAnalyticsAdapter.sendAdError(String.valueOf(loadAdError.getCode()));
                }
            }

            @Override
            public void onAdOpened() {
                // An opened ad is reported to the ad listener as a click, while onAdClicked below
                // goes to the tracking listener.
                mAdListener.onAdClick(AdMobNativeAd.this);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdImpression() {
                mAdTrackListener.onAdImpression(AdMobNativeAd.this);
            }

            @Override
            public void onAdClicked() {
                mAdTrackListener.onAdClick(AdMobNativeAd.this);
            }
        }).withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setAdChoicesPlacement(AmberAdSdk.getInstance().getAdChoicesPlacement())
                .setRequestMultipleImages(false)
                .build())
                .build();
    }

    /**
     * Ad texts and URLs are copied to the base setters first, even for a refresh result that is
     * then dropped. First load: no source, so one is created and success is reported once. Later
     * load with startRefresh true: the old source is replaced and redrawn. Later load with
     * startRefresh false: only the copied fields change.
     */
    private void onAdLoaded(Object adSource) {
        transformSource(adSource);
        onRefresh = false;
        if (adSource != null) {
            if (mNativeAdSource == null) {
                mNativeAdSource = NativeAdSourceCompat.Companion.createBySource(adSource);
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadSuccess(this);
                    mAdTrackListener.onAdLoadSuccess(this);
                }
            } else {
                if (startRefresh) {
                    // The replaced ad is destroyed, so its resources are released.
                    mNativeAdSource.destroy();
                    mNativeAdSource = NativeAdSourceCompat.Companion.createBySource(adSource);
                    AmberAdLog.i(TAG + "onRefresh");
                    renderAdView(adView);
                    // Because startRefresh is still true, this prepare schedules the next reload,
                    // so refreshes chain one after another.
                    prepare(adView);
                }
            }
        }
    }

    @Override
    public void loadAd() {
        AmberAdLog.v(TAG + "loadAd");
        if (mAdLoader != null) {
            AdRequest adRequest;
            if (!AdPrivacyChecker.isAgreeAuthorizeDataCollection(mContext)) { // 未同意数据收集时请求非个性化广告
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            mAdLoader.loadAd(adRequest);
            // Request events fire when the request is sent, not when a result arrives, and they
            // fire again for each timed reload.
            mAdListener.onAdRequest(this);
            mAdTrackListener.onAdRequest(this);
        } else if (!hasCallback) {
            hasCallback = true;
            mAdListener.onAdLoadFailure(AdError.create(this, "Failed to build AdLoader."));
        }
    }

    /**
     * Returns null until the first load succeeds; after a refresh it returns the replacement
     * source.
     */
    NativeAdSourceCompat getNativeAdSource() {
        return mNativeAdSource;
    }

    @Override
    public View createAdView(ViewGroup viewGroup) {
        AmberAdLog.v(TAG + "createAdView");
        return admobAdvancedRender == null ? null : admobAdvancedRender.createAdView(mContext, viewGroup);
    }

    @Override
    public AmberNativeViewHolder renderAdView(View view) {
        AmberAdLog.v(TAG + "renderAdView");
        // Stored so onAdLoaded can redraw into the same view after a refresh.
        adView = view;
        return admobAdvancedRender == null ? null : admobAdvancedRender.renderAdView(view, this);
    }

    @Override
    public void prepare(View view) {
        prepare(view, null);
    }

    @Override
    public void prepare(View view, List<View> clickViews) {
        AmberAdLog.v(TAG + "prepare");
        if (admobAdvancedRender == null) {
            return;
        }
        admobAdvancedRender.prepare(view, clickViews, this);
        // Each prepare, including the one after a refresh, schedules the next reload using the
        // base class's interval.
        if (startRefresh) {
            startRefresh(refreshInterval);
        }
    }

    @Override
    public void startRefresh(long refreshTime) {
        // Example: refreshTime 5000 is below 10000 ms, so nothing is scheduled; 30000 posts a
        // reload at current uptime plus 30000. Nothing is scheduled while onRefresh is set.
        if (onRefresh || refreshTime < 10 * DateUtils.SECOND_IN_MILLIS) {
            return;
        }
        super.startRefresh(refreshTime);
        // The reload runs on the shared ticker handler after refreshTime milliseconds, posted with
        // this ad as token so destroyAd can cancel it.
        TimeTickerManager.AbsTimeTickerRunnable.mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Sends a new request through the same loader; the result arrives in onAdLoaded or
                // onAdFailedToLoad.
                loadAd();
            }
        }, this, SystemClock.uptimeMillis() + refreshTime);
    }

    @Override
    public void setViewBinder(AmberViewBinder viewBinder) {
        if (admobAdvancedRender != null && viewBinder != null) {
            admobAdvancedRender.setViewBinder(viewBinder);
        }
    }

    @Override
    protected void destroyAd() {
        // A pending reload is cancelled, and a reload already under way is not drawn or
        // rescheduled.
        TimeTickerManager.AbsTimeTickerRunnable.mHandler.removeCallbacksAndMessages(this);
        startRefresh = false;
        // The source is null if no load has succeeded, so there is nothing to release.
        if (mNativeAdSource != null) {
            mNativeAdSource.destroy();
        }
        // The base class is told that this ad was destroyed.
        this.notifyAdDestroy();
    }

    /**
     * Unified ad headline, body and call to action are passed through as returned. App install
     * values are CharSequences and are converted only when non-null. Only the first image is used,
     * and the icon is skipped when it has no URI.
     */
    private void transformSource(Object adSource) {
        if (adSource instanceof UnifiedNativeAd) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) adSource;
            setTitle(nativeAd.getHeadline());
            setDescription(nativeAd.getBody());
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0 && nativeAd.getImages().get(0) != null) {
                setMainImageUrl(nativeAd.getImages().get(0).getUri().toString());
            }
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
                setIconImageUrl(nativeAd.getIcon().getUri().toString());
            }
            setCallToAction(nativeAd.getCallToAction());
        } else if (adSource instanceof NativeAppInstallAd) {
            NativeAppInstallAd nativeAd = (NativeAppInstallAd) adSource;
            if (nativeAd.getHeadline() != null) {
                setTitle(nativeAd.getHeadline().toString());
            }
            if (nativeAd.getBody() != null) {
                setDescription(nativeAd.getBody().toString());
            }
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0 && nativeAd.getImages().get(0) != null) {
                setMainImageUrl(nativeAd.getImages().get(0).getUri().toString());
            }
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
                setIconImageUrl(nativeAd.getIcon().getUri().toString());
            }
            if (nativeAd.getCallToAction() != null) {
                setCallToAction(nativeAd.getCallToAction().toString());
            }
        }
    }
}
