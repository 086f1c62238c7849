/*
 * Adapts the AdMob rewarded video API to the SDK's reward video base class. The constructor builds
 * the AdMob ad object and wires its callbacks. loadAd sends a request, showAd and isAdLoad check
 * the loaded state, and destroyAd releases the object. AdMob callbacks are translated into calls
 * on the SDK listener and the tracking listener. The shared hasCallback flag lets load success or
 * failure be reported at most once per instance. The ad object must exist before loadAd, showAd,
 * isAdLoad or destroyAd run, and the constructor ensures this by calling initAd.
 */
package com.dorroto.sdk.amberadsdk.admob.reward_video;

import android.content.Context;
import android.os.Bundle;

import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.privacy.AdPrivacyChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

/**
 * AdMob RewardVideoAd
 */

class AdMobRewardVideoAd extends AmberRewardVideoAdImpl {
    /**
     * Set by initAd from the constructor, so it is non-null for every later call on this instance.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private final String TAG = AdMobRewardVideoAd.class.getSimpleName() + ":";

    public AdMobRewardVideoAd(Context context, int adStep, int adLoadMethod, String amberAppId,
                              String amberPlacementId, String adAppId, String placementId, IRewardVideoAdListener listener,
                              WeakReference<Context> activityReference) {
        super(context, adStep, adLoadMethod, 50002, amberAppId, amberPlacementId, adAppId,
                placementId, listener, activityReference);
        // Runs after super, so mContext is already set when the AdMob object that every other
        // method depends on is created.
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // hasCallback is shared with the failure callback below, so whichever load result
                // arrives first is the only one reported and any later result on this instance is
                // dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoadSuccess(AdMobRewardVideoAd.this);
                    mAdTrackListener.onAdLoadSuccess(AdMobRewardVideoAd.this);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                // Start of playback counts as the impression for tracking; the opened callback
                // above does nothing.
                mAdListener.onRewardVideoStarted(AdMobRewardVideoAd.this);
                //onAdImpression
                mAdTrackListener.onAdImpression(AdMobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                mAdListener.onAdClosed(AdMobRewardVideoAd.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                mAdListener.onRewarded(AdMobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app is treated as the click and is reported to both listeners.
                mAdListener.onAdClick(AdMobRewardVideoAd.this);
                //onAdClick
                mAdTrackListener.onAdClick(AdMobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (!hasCallback) {
                    hasCallback = true;
                    // The numeric AdMob error code serves as both the code and the message text,
                    // so code 3 becomes message "3". Failures go to analytics rather than to the
                    // track listener.
                    mAdListener.onAdLoadFailure(AdError.create(AdMobRewardVideoAd.this, errorCode, String.valueOf(errorCode)));
                    mAnalyticsAdapter.sendAdError(String.valueOf(errorCode));
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                mAdListener.onRewardVideoCompleted(AdMobRewardVideoAd.this);
            }
        });
    }

    /**
     * load Ad
     */
    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        AdRequest request;
        // Without data-collection consent, the request carries the AdMob adapter extra npa=1,
        // which asks for non-personalized ads. With consent, a plain request is built.
        if (!AdPrivacyChecker.isAgreeAuthorizeDataCollection(mContext)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        } else {
            request = new AdRequest.Builder().build();
        }

        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        mRewardedVideoAd.loadAd(mSdkPlacementId, request);
        // Request listeners are notified right after the load call is issued, before any load
        // result comes back.
        mAdListener.onAdRequest(this);
        mAdTrackListener.onAdRequest(this);
    }

    //show ad
    @Override
    public void showAd() {
        // Does nothing when no ad is loaded yet, and the caller gets no error or callback in that
        // case.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }


    //destroy ad
    @Override
    protected void destroyAd() {
        mRewardedVideoAd.destroy();
        // The destroy notification goes out only after the AdMob object has been destroyed.
        notifyAdDestroy();
    }

    @Override
    public boolean isAdLoad() {
        return mRewardedVideoAd.isLoaded();
    }
}
