/*
 * Wraps a Facebook AdView as a framework banner ad: the constructor builds the view and attaches a
 * listener, loadAd starts the request, and SDK callbacks are forwarded to the load listener, the
 * tracking listener and the analytics adapter. The shared hasCallback flag lets only the first
 * load outcome, success or error, be reported, while clicks and impressions are forwarded every
 * time they occur.
 */
package com.dorroto.sdk.amberadsdk.facebook.banner;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

class FacebookBannerAd extends AmberBannerAdImpl {

    private final String TAG = FacebookBannerAd.class.getSimpleName();
    private AdView adView;

    protected FacebookBannerAd(Context context, int adStep, int adLoadMethod, String amberAppId, String amberPlacementId,
                               String sdkAppId, String sdkPlacementId, int bannerSize,
                               WeakReference<Context> mActivityContext,
                               IBannerAdListener listener) {
        super(context, adStep, adLoadMethod, 50001, amberAppId, amberPlacementId, sdkAppId, sdkPlacementId,
                bannerSize, mActivityContext, listener);
        // initAd runs inside the constructor, so adView exists before loadAd or destroyAd can be
        // called.
        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // The request starts before onAdRequest is sent; its result arrives later through the
        // listener set in initAd.
        adView.loadAd();
        mAdListener.onAdRequest(this);
        mAdTrackListener.onAdRequest(this);
    }

    @Override
    protected void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        notifyAdDestroy();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        // Size code 1003 selects the 250-high rectangle; 1001 and every other code keep the
        // 50-high banner.
        AdSize size = AdSize.BANNER_HEIGHT_50;
        if (bannerSize == 1001) {
            size = AdSize.BANNER_HEIGHT_50;
        } else if (bannerSize == 1003) {
            size = AdSize.RECTANGLE_HEIGHT_250;
        }

        // Destroys a previous view so running initAd again does not leave an old AdView and its
        // listener alive.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        adView = new AdView(mContext, mSdkPlacementId, size);
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadFailure(com.dorroto.sdk.amberadsdk.ad.error.AdError.create(FacebookBannerAd.this,
                            adError.getErrorCode(), adError.getErrorMessage()));
                    mAnalyticsAdapter.sendAdError(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!hasCallback) {
                    hasCallback = true;
                    // The view is handed to the base class only on success and before the
                    // listeners are told of the load.
                    setAdView(adView);
                    mAdListener.onAdLoadSuccess(FacebookBannerAd.this);
                    mAdTrackListener.onAdLoadSuccess(FacebookBannerAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                mAdListener.onAdClick(FacebookBannerAd.this);
                mAdTrackListener.onAdClick(FacebookBannerAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impressions go only to the tracking listener; mAdListener hears nothing of them.
                mAdTrackListener.onAdImpression(FacebookBannerAd.this);
            }
        });
    }
}
