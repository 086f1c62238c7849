/*
 * Merges the results of several parallel ad loads for one placement into one ad object that the
 * caller keeps. A success with a lower step than any seen so far is swapped into a delegate
 * (native, banner or combined) and its view replaces the one in a single shared RelativeLayout. A
 * success with an equal or higher step is destroyed at once. The caller gets at most one load
 * callback: success on the first loaded ad, or failure once mAdCount failures arrive before any
 * success, carrying every collected message. Failures also move a cursor over failed steps so that
 * isDesiredAdReturn can report when the best step still possible has loaded.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.parallel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IBannerAd;
import com.dorroto.sdk.amberadsdk.ad.core.INativeAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IViewAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionInterface;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionTracker;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.business.AdResourceRecycleManager;
import com.dorroto.sdk.amberadsdk.common.AdPlatformNameGetter;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class ParallelReplaceLoadListenerImpl implements IAdLoadProcessStrategy<IAdController, IViewAd>, IParallelAdResult {

    /**
     * Both load callbacks take this lock, so lastAdStep, the failure set, the cursor and
     * hasResponseCallback are read and updated together.
     */
    private final ReentrantLock mReentrantLock = new ReentrantLock();
    private final ViewGroup mAdContainer;
    private final IParallelCallback mParallelCallback;
    /**
     * Messages of failures that arrived before any callback was sent, in arrival order; they are
     * joined with "#" for the all-failed callback.
     */
    private final List<String> adErrorMsgList = new ArrayList<>();
    /**
     * The failure callback fires only when failureTimes equals this exactly, so it must match the
     * number of loads that report to this listener.
     */
    private final int mAdCount;
    /**
     * This is the delegate handed to the caller. It is null when adTypeId is not 1, 2 or 5,
     * and onAdLoadSuccess then skips the delegate update.
     */
    private IAd mAdImpl;
    /**
     * Ad whose view is currently in mAdContainer; it is destroyed through AdResourceRecycleManager
     * when a lower-step ad takes its place.
     */
    private IAd mLastAd;
    /**
     * Read and set only by the impression tracker callbacks; nothing here resets it, so it spans
     * every ad swapped into the container.
     */
    private boolean mImpressionRecorded;
    /**
     * Becomes true after the first success or the all-failed callback; from then on no load
     * callback reaches mParallelCallback.
     */
    private boolean hasResponseCallback = false;
    /**
     * Lowest step loaded so far; Integer.MAX_VALUE means nothing has loaded, so the first success
     * always passes the comparison.
     */
    private volatile int lastAdStep = Integer.MAX_VALUE;
    /**
     * Counts failures only until a callback is sent, because the early return comes before the
     * increment.
     */
    private volatile int failureTimes = 0;
    /*
     * 记录所有加载失败的广告层级 - mFailureAdSteps
     * 游标指示当前需要的层级(初始为0) - mDesiredAdStep
     * 当已加载成功的广告层级等于当前需要的层级时置为 true - isDesiredAdReturn
     **/
    private boolean isDesiredAdReturn;
    /**
     * Step reported by a delegate before any real ad is set in it.
     */
    private static final int UNKNOWN_STEP = -1;
    private final Set<Integer> mFailureAdSteps = new HashSet<>();
    private int mDesiredAdStep = 0;

    /**
     * The container is created here and lives as long as the listener; bannerSize reaches only the
     * banner and combined delegates.
     */
    public ParallelReplaceLoadListenerImpl(Context context, int adLoadMethod, int adTypeId,
            String amberAppId, String amberPlacementId, int bannerSize, int
            adCount, IParallelCallback parallelCallback) {
        mAdCount = adCount;
        mParallelCallback = parallelCallback;
        mAdContainer = new RelativeLayout(context);
        // 1: 原生, 2: 横幅, 5: 混合
        switch (adTypeId) {
            case 1:
                mAdImpl = new NativeAdDelegate(context, adLoadMethod, amberAppId, amberPlacementId,
                        this);
                break;

            case 2:
                mAdImpl = new BannerAdDelegate(context, adLoadMethod, amberAppId, amberPlacementId,
                        bannerSize,
                        this);
                break;
            case 5:
                mAdImpl = new MultiAdDelegate(context, adLoadMethod, amberAppId, amberPlacementId,
                        bannerSize, this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isDesiredAdReturn() {
        return isDesiredAdReturn;
    }

    @Override
    public void onAdLoadSuccess(IAdController adController, IViewAd adImpl) {
        mReentrantLock.lock();
        try {
            if (adController.getAdStep() < lastAdStep) {
                lastAdStep = adController.getAdStep();

                // The cursor may already have passed failed steps: if step 0 failed, the cursor is
                // 1 and a step-1 success sets the flag here.
                if (lastAdStep == mDesiredAdStep) {
                    isDesiredAdReturn = true;

                }
                // The caller keeps the same delegate object; only its wrapped ad changes, so its
                // getters and destroy now reach the new ad.
                if (mAdImpl instanceof NativeAdDelegate) {
                    ((NativeAdDelegate) mAdImpl).setNativeAd(adImpl);
                } else if (mAdImpl instanceof BannerAdDelegate) {
                    ((BannerAdDelegate) mAdImpl).setBannerAd(adImpl);
                } else if (mAdImpl instanceof MultiAdDelegate) {
                    ((MultiAdDelegate) mAdImpl).setMultiAd(adImpl);
                }

                // Impression tracking is attached only here, with the first success and only when
                // a callback exists; it watches the container, not the single ad view.
                if (!hasResponseCallback) {
                    if (mParallelCallback != null) {
                        mParallelCallback.onAdLoadSuccess(adController, this.mAdImpl);
                        setRecordImpression(adController, mAdContainer);
                    }
                }

                // The container holds one ad view at a time, so it is cleared before the new view
                // is added; getAdView gets no parent.
                mAdContainer.removeAllViews();
                View view = adImpl.getAdView(null);
                if (view != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mAdContainer.addView(view, layoutParams);
                }
                // The previous best is destroyed only after its view has been removed; on the
                // first success mLastAd is still null.
                AdResourceRecycleManager.getInstance().destroy(mLastAd, 1);

                mLastAd = adImpl;
            } else {
                // 高层级的广告资源销毁
                AdResourceRecycleManager.getInstance().destroy(adImpl, 1);
            }
            // Set in both branches, so any later success or failure sends nothing to the caller.
            hasResponseCallback = true;
        } finally {
            mReentrantLock.unlock();
        }
    }

    @Override
    public void onAdLoadFailure(IAdController adController, AdError adError) {
        // The step bookkeeping runs under the lock, as successes do, and before the early return.
        // The desired step keeps advancing even after a callback has been sent.
        mReentrantLock.lock();
        try {
            // Example: failures at steps 0 and 2 move the cursor from 0 to 1; a later failure at
            // step 1 carries it past 1 and 2 to 3.
            mFailureAdSteps.add(adController.getAdStep());
            // 每加载失败一个广告后，更新需要尝试请求的广告位置下标
            while (mFailureAdSteps.contains(mDesiredAdStep)) {
                mDesiredAdStep++;
            }
            // Covers an ad that loaded before the better steps failed: if step 1 loaded and step 0
            // now fails, the cursor becomes 1 and matches.
            if (lastAdStep == mDesiredAdStep) {
                isDesiredAdReturn = true;

            }
            if (hasResponseCallback) {
                return;
            }
            failureTimes++;
            adErrorMsgList.add(adError.getErrorMsg());
            // 如果都失败的回调
            if (failureTimes == mAdCount) {
                if (mParallelCallback != null) {
                    mParallelCallback
                            .onAdLoadFailure(adController,
                                    AdError.create(TextUtils.join("#", adErrorMsgList)));
                }
                hasResponseCallback = true;

            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * Always the same container object; only its child changes as better ads load.
     */
    public View getAdView() {
        return mAdContainer;
    }

    /**
     * On the first qualifying impression of the container, onAdShow is reported with the delegate
     * rather than the inner ad, and the view is then removed from the tracker.
     */
    private void setRecordImpression(final IAdController adController, final View adView) {
        AmberImpressionTracker amberImpressionTracker = new AmberImpressionTracker(
                adView.getContext());
        amberImpressionTracker.addView(adView, new AmberImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                if (mParallelCallback != null) {
                    mParallelCallback.onAdShow(adController, mAdImpl);
                }
                amberImpressionTracker.removeView(view);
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
                // Thresholds given to the tracker: 50 as the minimum percentage viewed and 1000 as
                // the minimum time viewed.
                return 50;
            }

            @Override
            public int getImpressionMinTimeViewed() {
                return 1000;
            }
        });
    }

    /**
     * 代理类.
     */
    private static class NativeAdDelegate extends AmberNativeAdImpl {

        /**
         * Wrapped native ad; null until the first setNativeAd, and until then the getters return
         * UNKNOWN_STEP, 0 or "".
         */
        private INativeAd mNativeAd;
        private ParallelReplaceLoadListenerImpl mParallelReplaceLoadListenerImpl;

        public NativeAdDelegate(Context context, int adLoadMethod, String amberAppId,
                String amberPlacementId,
                ParallelReplaceLoadListenerImpl parallelReplaceLoadListener) {
            // The base gets UNKNOWN_STEP and empty ids; the real values come from the wrapped ad
            // through the overridden getters.
            super(context, UNKNOWN_STEP, adLoadMethod, 0, amberAppId,
                    amberPlacementId, "", "", null, null, new WeakReference<Context>(context));
            mParallelReplaceLoadListenerImpl = parallelReplaceLoadListener;
        }

        /**
         * Expects an AmberNativeAdImpl, since the analytics adapter is read through that cast;
         * text, image and link fields are copied only when the ad is a BaseNativeAd.
         */
        void setNativeAd(IViewAd adImpl) {
            mNativeAd = (INativeAd) adImpl;
            if (mNativeAd != null) {
                mAnalyticsAdapter = ((AmberNativeAdImpl) mNativeAd).getAnalyticsAdapter();
                setUniqueId(mNativeAd.getUniqueId());
            }
            if (adImpl instanceof BaseNativeAd) {
                setTitle(((AmberNativeAdImpl) mNativeAd).getTitle());
                setDescription(((AmberNativeAdImpl) mNativeAd).getDescription());
                setMainImageUrl(((AmberNativeAdImpl) mNativeAd).getMainImageUrl());
                setIconImageUrl(((AmberNativeAdImpl) mNativeAd).getIconImageUrl());
                setAdChoiceUrl(((AmberNativeAdImpl) mNativeAd).getAdChoiceUrl());
                setCallToAction(((AmberNativeAdImpl) mNativeAd).getCallToAction());
                setJumpLink(((AmberNativeAdImpl) mNativeAd).getJumpLink());
                setReferrer(((AmberNativeAdImpl) mNativeAd).getReferrer());
            }
        }

        @Override
        public int getAdStep() {
            return mNativeAd == null ? UNKNOWN_STEP : mNativeAd.getAdStep();
        }

        @Override
        public int getAdPlatformId() {
            return mNativeAd == null ? 0 : mNativeAd.getAdPlatformId();
        }

        @Override
        public String getSdkAppId() {
            return mNativeAd == null ? "" : mNativeAd.getSdkAppId();
        }

        @Override
        public String getSdkPlacementId() {
            return mNativeAd == null ? "" : mNativeAd.getSdkPlacementId();
        }

        @Override
        public View getAdView(ViewGroup viewGroup) {
            // Ignores viewGroup and returns the listener's container, so a caller that placed it
            // keeps showing whichever ad is currently best.
            return mParallelReplaceLoadListenerImpl.getAdView();
        }

        @Override
        protected void destroyAd() {
            // Destroys only the ad wrapped at that moment; the listener has already destroyed the
            // ads it replaced.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            notifyAdDestroy();
        }

        /**
         * Loading and rendering happen in the wrapped ads, so these base hooks do nothing here.
         */
        @Override
        protected View createAdView(ViewGroup viewGroup) {
            return null;
        }

        @Override
        protected AmberNativeViewHolder renderAdView(View view) {
            return null;
        }

        @Override
        protected void prepare(View contentView) {

        }

        @Override
        protected void prepare(View container, List<View> clickViews) {

        }

        @Override
        protected void initAd() {

        }

        @Override
        protected void loadAd() {

        }

        @Override
        public void setViewBinder(AmberViewBinder viewBinder) {
        }
    }

    /**
     * 代理类.
     */
    private static class BannerAdDelegate extends AmberBannerAdImpl {

        /**
         * Wrapped banner ad; null until setBannerAd, with the same default values in the getters
         * as the native delegate.
         */
        private IBannerAd mBannerAd;
        private ParallelReplaceLoadListenerImpl mParallelReplaceLoadListenerImpl;

        public BannerAdDelegate(Context context, int adLoadMethod, String amberAppId,
                String amberPlacementId,
                int bannerSize,
                ParallelReplaceLoadListenerImpl parallelReplaceLoadListener) {
            super(context, UNKNOWN_STEP, adLoadMethod, 0, amberAppId,
                    amberPlacementId, "", "", bannerSize, new WeakReference<Context>(context), null);
            mParallelReplaceLoadListenerImpl = parallelReplaceLoadListener;
        }

        /**
         * Expects an AmberBannerAdImpl for the analytics adapter cast; unlike the native delegate,
         * no content fields are copied.
         */
        void setBannerAd(IViewAd adImpl) {
            mBannerAd = (IBannerAd) adImpl;
            if (mBannerAd != null) {
                mAnalyticsAdapter = ((AmberBannerAdImpl) mBannerAd).getAnalyticsAdapter();
                setUniqueId(mBannerAd.getUniqueId());
            }
        }

        @Override
        public int getAdStep() {
            return mBannerAd == null ? UNKNOWN_STEP : mBannerAd.getAdStep();
        }

        @Override
        public int getAdPlatformId() {
            return mBannerAd == null ? 0 : mBannerAd.getAdPlatformId();
        }

        @Override
        public String getSdkAppId() {
            return mBannerAd == null ? "" : mBannerAd.getSdkAppId();
        }

        @Override
        public String getSdkPlacementId() {
            return mBannerAd == null ? "" : mBannerAd.getSdkPlacementId();
        }

        @Override
        public View getAdView(ViewGroup viewGroup) {
            // Returns the shared container for any viewGroup, as the native delegate does.
            return mParallelReplaceLoadListenerImpl.getAdView();
        }

        @Override
        protected void initAd() {

        }

        @Override
        protected void loadAd() {

        }

        @Override
        protected void destroyAd() {
            // Destroys the current wrapped banner, then notifies destruction through the base
            // class.
            if (mBannerAd != null) {
                mBannerAd.destroy();
            }
            notifyAdDestroy();
        }
    }

    private static class MultiAdDelegate extends AmberMultiNativeAd {

        /**
         * Wrapped combined ad; null until setMultiAd, and until then the getters return defaults
         * and isEmpty returns true.
         */
        private AmberMultiNativeAd mMultiAd;
        private ParallelReplaceLoadListenerImpl mParallelReplaceLoadListenerImpl;

        public MultiAdDelegate(Context context, int adLoadMethod, String amberAppId,
                String amberPlacementId,
                int bannerSize,
                ParallelReplaceLoadListenerImpl parallelReplaceLoadListener) {
            super(context, UNKNOWN_STEP, adLoadMethod, 0, amberAppId,
                    amberPlacementId,
                    "", "", bannerSize);
            mParallelReplaceLoadListenerImpl = parallelReplaceLoadListener;
        }

        /**
         * Takes only the unique id from the wrapped ad; no analytics adapter is copied here.
         */
        void setMultiAd(IViewAd adImpl) {
            mMultiAd = (AmberMultiNativeAd) adImpl;
            if (mMultiAd != null) {
                setUniqueId(mMultiAd.getUniqueId());
            }
        }

        /**
         * The delegate calls itself combined only; callers learn the real kind through
         * getAmberNativeAd, getAmberBannerAd or getAmberInterstitialAd.
         */
        @Override
        public boolean isNative() {
            return false;
        }

        @Override
        public boolean isBanner() {
            return false;
        }

        @Override
        public boolean isInterstitial() {
            return false;
        }

        @Override
        public boolean isCombine() {
            return true;
        }

        @Override
        public int getAdStep() {
            return mMultiAd == null ? UNKNOWN_STEP : mMultiAd.getAdStep();
        }

        @Override
        public int getAdPlatformId() {
            return mMultiAd == null ? 0 : mMultiAd.getAdPlatformId();
        }

        @Override
        public String getAdPlatformName() {
            // With no wrapped ad, the name comes from AdPlatformNameGetter for platform id 0,
            // matching getAdPlatformId's default.
            return mMultiAd == null ? AdPlatformNameGetter.getPlatformName(0)
                    : mMultiAd.getAdPlatformName();
        }

        @Override
        public String getSdkAppId() {
            return mMultiAd == null ? "" : mMultiAd.getSdkAppId();
        }

        @Override
        public String getSdkPlacementId() {
            return mMultiAd == null ? "" : mMultiAd.getSdkPlacementId();
        }

        @Override
        public View getAdView(ViewGroup viewGroup) {
            return mParallelReplaceLoadListenerImpl.getAdView();
        }

        @Override
        public AmberNativeAd getAmberNativeAd() {
            // Each typed getter returns null unless the wrapped ad reports that kind, so at most
            // one of them returns an ad.
            if (mMultiAd != null && mMultiAd.isNative()) {
                return mMultiAd.getAmberNativeAd();
            }
            return null;
        }

        @Override
        public AmberBannerAd getAmberBannerAd() {
            if (mMultiAd != null && mMultiAd.isBanner()) {
                return mMultiAd.getAmberBannerAd();
            }
            return null;
        }

        @Override
        public AmberInterstitialAd getAmberInterstitialAd() {
            if (mMultiAd != null && mMultiAd.isInterstitial()) {
                return mMultiAd.getAmberInterstitialAd();
            }
            return null;
        }

        @Override
        public boolean isEmpty() {
            return mMultiAd == null;
        }

        @Override
        public IAd getInnerAd() {
            // Forwards to the wrapped ad's inner ad, or null before any ad is set.
            return mMultiAd != null ? mMultiAd.getInnerAd() : null;
        }

        @Override
        protected void destroyAd() {
            // Destroys the current wrapped combined ad, then notifies destruction through the base
            // class.
            if (mMultiAd != null) {
                mMultiAd.destroy();
            }
            notifyAdDestroy();
        }
    }

}
