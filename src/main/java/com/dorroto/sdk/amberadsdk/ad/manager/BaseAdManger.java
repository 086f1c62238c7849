package com.dorroto.sdk.amberadsdk.ad.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.adapter.parallel.ParallelAdapterProxy;
import com.dorroto.sdk.amberadsdk.ad.adapter.serial.SerialHeadTailLoadStrategyImpl;
import com.dorroto.sdk.amberadsdk.ad.adapter.serial.SerialHeadTailLoadStrategyImplV2;
import com.dorroto.sdk.amberadsdk.ad.adapter.serial.SerialLoadStrategyImpl;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.cache.InterstitialCachePoolManager;
import com.dorroto.sdk.amberadsdk.data.AdConfigLoader;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.data.AdRequestData;
import com.dorroto.sdk.amberadsdk.listener.delegate.dest.AdListenerDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * One placement: loads its ad chain from the ad configuration, builds a controller per entry and
 * runs them with the strategy the chain's load method names. The outer listener hears the result
 * through an AdListenerDelegate, one per request.
 */
public abstract class BaseAdManger {
    /**
     * Longest wait of the timed parallel and head/tail loads before the best ad so far is returned.
     */
    private static final long LOAD_MAX_TIME = 15 * 1000;

    protected final Context mContext;
    protected final int mAdTypeId;
    protected final String mAmberAppId;
    protected final String mAmberPlacementId;
    /**
     * Cached ads reach it directly; fresh loads reach it through a per-request delegate.
     */
    protected final IAdListener mOuterAdListener;
    /**
     * Collects the controllers of every request until destroy, so destroy reaches all of them.
     */
    private final List<IAdController> mAdControllers = new ArrayList<>();
    /**
     * Null disables no platform.
     */
    private int[] mDisablePlatforms;
    private boolean mUseCache;
    /**
     * Set by destroy; a configuration arriving afterwards starts no chain and reports no failure.
     */
    private boolean isDestroyed;

    public BaseAdManger(Context context, int adTypeId, String mediaId, String spaceId,
            IAdListener outerAdListener) {
        mContext = context;
        mAdTypeId = adTypeId;
        mAmberAppId = mediaId;
        mAmberPlacementId = spaceId;
        mOuterAdListener = outerAdListener;
    }

    /**
     * Read on each requestAd, so a change applies from the next request on.
     */
    public void setUseCache(boolean useCache) {
        mUseCache = useCache;
    }

    /**
     * Whether a request first takes a cached ad of the placement.
     */
    protected boolean shouldUseCache() {
        return mUseCache;
    }

    /**
     * Entries of these platforms are left out of the chain.
     */
    public void setDisablePlatforms(int[] disablePlatforms) {
        mDisablePlatforms = disablePlatforms;
    }

    /**
     * Called once the chain is known not to be empty, before its controllers load.
     */
    protected void onAdChainBeginRun(List<AdData> adDataList) {
    }

    /**
     * Returns null when the platform has no controller for the ad type.
     */
    protected abstract IAdController createAdController(Context context, int platformId,
            int adType, String mediaId, AdData adData, IAdListener adListener);

    public void requestAd() {
        // A new delegate per request; a cached hit skips it and goes straight to the outer
        // listener.
        final IAdListener adListener = new AdListenerDelegate(mOuterAdListener);
        if (shouldUseCache()) {
            // A cached ad was requested and counted when the pool loaded it; its later events
            // reach the outer listener through the pool.
            IAd cachedAd = InterstitialCachePoolManager.getInstance()
                    .takeCachedAd(mAmberAppId, mAmberPlacementId, mOuterAdListener);
            if (cachedAd != null) {
                mOuterAdListener.onAdLoadSuccess(cachedAd);
                return;
            }
        }
        AdConfigLoader.load(mContext, mAmberAppId, mAmberPlacementId, mAdTypeId,
                new AdConfigLoader.Callback() {
                    @Override
                    public void onLoaded(AdRequestData adRequestData) {
                        // runAdChain checks isDestroyed itself, since the configuration can come
                        // back after destroy.
                        runAdChain(adRequestData.getAdChain(), adListener);
                    }

                    @Override
                    public void onFailure(String reason) {
                        // A failure after destroy is dropped, so the app hears nothing from a
                        // destroyed manager.
                        if (!isDestroyed) {
                            adListener.onAdLoadFailure(AdError.create(reason));
                        }
                    }
                });
    }

    private void runAdChain(List<AdData> adChain, IAdListener adListener) {
        if (isDestroyed) {
            return;
        }
        // A filtered copy; the configuration's own list is left as it is.
        List<AdData> adDataList = new ArrayList<>();
        // A null chain counts as empty and fails below.
        if (adChain != null) {
            for (AdData adData : adChain) {
                if (!isDisabled(adData.getPlatformId())) {
                    adDataList.add(adData);
                }
            }
        }
        // Everything disabled or nothing configured both end here, reported once.
        if (adDataList.isEmpty()) {
            adListener.onAdLoadFailure(AdError.create("no ad config for " + mAmberPlacementId));
            return;
        }
        // Runs even if no platform then builds a controller.
        onAdChainBeginRun(adDataList);

        // Steps number the controllers actually built, since the strategies use them as indexes.
        List<IAdController> controllers = new ArrayList<>();
        for (AdData adData : adDataList) {
            // E.g. entries A, B, C where B builds no controller: A gets step 0, B 1, C 1.
            adData.setStep(controllers.size());
            IAdController controller = createAdController(mContext, adData.getPlatformId(),
                    mAdTypeId, mAmberAppId, adData, adListener);
            if (controller != null) {
                controllers.add(controller);
            }
        }
        // No platform of the chain has a controller for this ad type.
        if (controllers.isEmpty()) {
            adListener.onAdLoadFailure(AdError.create("no platform serves ad type " + mAdTypeId));
            return;
        }
        // Kept only once the chain really runs.
        mAdControllers.addAll(controllers);

        // The first entry's load method decides for the whole chain; the other entries' methods
        // are not read.
        int loadMethod = adDataList.get(0).getLoadMethod();
        switch (loadMethod) {
            case 2:
            case 3:
            case 4:
                // 2 timed parallel, 3 parallel with replacement, 4 parallel interruptible.
                setStrategy(controllers, new ParallelAdapterProxy(mContext, controllers, loadMethod,
                        mAdTypeId, mAmberAppId, mAmberPlacementId, 0, LOAD_MAX_TIME, adListener));
                // The proxy is set on every controller before any of them loads, so an early
                // result already finds it.
                for (IAdController controller : controllers) {
                    controller.loadAd();
                }
                break;
            case 5: {
                SerialHeadTailLoadStrategyImpl strategy = new SerialHeadTailLoadStrategyImpl(mContext,
                        controllers, mAdTypeId, mAmberAppId, mAmberPlacementId, 0, LOAD_MAX_TIME,
                        adListener);
                setStrategy(controllers, strategy);
                // The head/tail strategies start the loads themselves; the manager calls no loadAd
                // for them.
                strategy.tryLoadAdFromHeadTail();
                break;
            }
            case 6: {
                SerialHeadTailLoadStrategyImplV2 strategy = new SerialHeadTailLoadStrategyImplV2(
                        mContext, controllers, mAdTypeId, mAmberAppId, mAmberPlacementId, 0,
                        LOAD_MAX_TIME, adListener);
                setStrategy(controllers, strategy);
                strategy.tryLoadAdFromHeadTail();
                break;
            }
            // Any method not listed above also runs this serial chain.
            default:
                // 1: one after another, each trying the next when it fails.
                for (int i = 1; i < controllers.size(); i++) {
                    // Each controller links to the one after it; a chain of one gets no link.
                    controllers.get(i - 1).setNextAdController(controllers.get(i));
                }
                setStrategy(controllers, new SerialLoadStrategyImpl(adListener));
                // Only the head starts here.
                controllers.get(0).loadAd();
        }
    }

    /**
     * All controllers of a chain share this one strategy instance.
     */
    private static void setStrategy(List<IAdController> controllers, IAdLoadProcessStrategy strategy) {
        for (IAdController controller : controllers) {
            controller.setAdLoadProcessStrategy(strategy);
        }
    }

    /**
     * A null list disables nothing.
     */
    private boolean isDisabled(int platformId) {
        if (mDisablePlatforms != null) {
            for (int disablePlatform : mDisablePlatforms) {
                if (disablePlatform == platformId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A configuration still loading then starts no chain.
     */
    public void destroy() {
        isDestroyed = true;
        for (IAdController controller : mAdControllers) {
            controller.destroy();
        }
        // Cleared, so a second destroy does not destroy the same controllers again.
        mAdControllers.clear();
    }
}
