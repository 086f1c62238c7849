package com.dorroto.sdk.amberadsdk.cache;

import android.os.Handler;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IInterstitialAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.renrafen.lib.config.GlobalConfig;

/**
 * Keeps one loaded interstitial of one placement ready: while working, it loads one, replaces it
 * when it is older than the ttl (or loads again a ttl after a failure), and loads the next as soon
 * as one is taken. Main thread only.
 */
public class InterstitialCachePoolManager {
    private static final InterstitialCachePoolManager sInstance = new InterstitialCachePoolManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted a ttl after each load ends. It destroys the cached ad itself, not through
     * AdResourceRecycleManager, and then loads a fresh one.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            dropCachedAd();
            loadAd();
        }
    };
    private String mAppId;
    private String mUnitId;
    private long mTtl;
    private boolean isWorking;
    /**
     * The listener of the load in flight or of the cached ad; each load has its own.
     */
    private CacheAdListener mCacheAdListener;
    private AmberInterstitialAd mCachedAd;

    private InterstitialCachePoolManager() {
    }

    public static InterstitialCachePoolManager getInstance() {
        return sInstance;
    }

    /**
     * Values are read at the next load, so calling this while working changes only the loads after
     * that one.
     */
    public void init(String appId, String unitId, long ttl) {
        mAppId = appId;
        mUnitId = unitId;
        mTtl = ttl;
    }

    public void startWork() {
        if (isWorking) {
            return;
        }
        isWorking = true;
        loadAd();
    }

    public void stopWork() {
        isWorking = false;
        // Cancelling first stops a pending refresh from loading again after stop.
        mHandler.removeCallbacks(mRefreshRunnable);
        dropCachedAd();
        // Clearing the listener makes a load still in flight stale, so its ad is destroyed when it
        // arrives.
        mCacheAdListener = null;
    }

    /**
     * Hands the cached interstitial of the placement over, once: its show, click and close then
     * reach adListener. Null when nothing loaded is cached for it.
     */
    public IAd takeCachedAd(String appId, String unitId, IAdListener adListener) {
        AmberInterstitialAd cachedAd = mCachedAd;
        // unitId and appId must not be null. An ad not loaded yet is kept, not handed over.
        if (!isWorking || cachedAd == null || !cachedAd.isAdLoad()
                || !unitId.equals(mUnitId) || !appId.equals(mAppId)) {
            return null;
        }
        // The taken ad keeps this listener after loadAd() replaces mCacheAdListener, so its later
        // events still reach adListener.
        mCacheAdListener.mTargetListener = adListener;
        mCachedAd = null;
        // The handed-out ad must not count toward a refresh. The next load posts its own.
        mHandler.removeCallbacks(mRefreshRunnable);
        loadAd();
        return cachedAd;
    }

    private void loadAd() {
        if (!isWorking) {
            return;
        }
        // A new listener per load lets the callbacks of any earlier load recognise they are stale.
        mCacheAdListener = new CacheAdListener();
        AmberAdSdk.getInstance().getAdManagerFactory().createAmberInterstitialManager(
                GlobalConfig.getInstance().getGlobalContext(), mAppId, mUnitId, mCacheAdListener)
                .requestAd();
    }

    private void dropCachedAd() {
        if (mCachedAd != null) {
            mCachedAd.destroy();
            mCachedAd = null;
        }
    }

    private class CacheAdListener implements IInterstitialAdListener<IInterstitialAd> {
        /**
         * Whom the ad's events go to once it is taken; none before.
         */
        IAdListener mTargetListener;

        @Override
        public void onAdRequest(IInterstitialAd ad) {
        }

        @Override
        public void onAdLoadSuccess(IInterstitialAd ad) {
            // A result from a load that was replaced or stopped is not cached. Its ad is destroyed
            // so nothing holds it.
            if (mCacheAdListener != this) {
                ad.destroy();
                return;
            }
            mCachedAd = (AmberInterstitialAd) ad;
            // For example, a ttl of 1800000 ms replaces the ad after 30 minutes. A ttl of 0
            // refreshes at once.
            mHandler.postDelayed(mRefreshRunnable, mTtl);
        }

        @Override
        public void onAdLoadFailure(AdError error) {
            if (mCacheAdListener == this) {
                // A failed load is retried a ttl later. A stale failure schedules nothing.
                mHandler.postDelayed(mRefreshRunnable, mTtl);
            }
        }

        @Override
        public void onAdShow(IInterstitialAd ad) {
            // Until the ad is taken mTargetListener is null, so its events reach no one.
            if (mTargetListener instanceof IOnAdShowListener) {
                ((IOnAdShowListener) mTargetListener).onAdShow(ad);
            }
        }

        @Override
        public void onAdClick(IInterstitialAd ad) {
            if (mTargetListener != null) {
                mTargetListener.onAdClick(ad);
            }
        }

        @Override
        public void onAdClosed(IInterstitialAd ad) {
            if (mTargetListener instanceof IOnAdClosedListener) {
                ((IOnAdClosedListener) mTargetListener).onAdClosed(ad);
            }
        }
    }
}
