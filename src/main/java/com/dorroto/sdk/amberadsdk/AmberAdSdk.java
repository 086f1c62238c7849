package com.dorroto.sdk.amberadsdk;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IBannerAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IMultiAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IRewardVideoAdListener;
import com.dorroto.sdk.amberadsdk.data.AdConfigLoader;
import com.dorroto.sdk.amberadsdk.data.AdRequestData;
import com.dorroto.sdk.amberadsdk.drarerex.DrarerexManager;
import com.dorroto.sdk.amberadsdk.manager.AdManagerFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.renrafen.lib.config.GlobalConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the ad SDK: holds the initial config and the factory of the ad managers.
 */
public class AmberAdSdk {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final AmberAdSdk sInstance = new AmberAdSdk();

    private final AdManagerFactory mAdManagerFactory = new AdManagerFactory();
    /**
     * Null until the SDK is initialised with a config.
     */
    private volatile InitialConfig mInitialConfig;

    private AmberAdSdk() {
    }

    public static AmberAdSdk getInstance() {
        return sInstance;
    }

    /**
     * Keeps the config, starts each platform, checks the registered platforms (debug builds) and
     * loads the app's ad settings. Needs GlobalConfig initialised.
     */
    public void initSDK(InitialConfig initialConfig) {
        // Stored before anything else runs, so getInitialConfig is non-null for the rest of
        // initSDK.
        mInitialConfig = initialConfig;
        Context context = GlobalConfig.getInstance().getGlobalContext();
        // Creators start in the order they were added. Each gets a null init listener, so no
        // result comes back here.
        for (IAdPlatformCreator creator : initialConfig.mAdPlatformCreators.values()) {
            creator.init(context, initialConfig.mAppId, null);
        }
        // Runs after every creator's init.
        AdPlatformCreatorsChecker.check(context, initialConfig.mAdPlatformCreators);
        // On failure only a warning is logged; the strategy is updated only when the settings
        // load.
        AdConfigLoader.load(context, initialConfig.mAppId, null, 0, new AdConfigLoader.Callback() {
            @Override
            public void onLoaded(AdRequestData adRequestData) {
                DrarerexManager.updatePixlateConfigStrategy(adRequestData);
            }

            @Override
            public void onFailure(String reason) {
                AmberAdLog.w("ad settings: " + reason);
            }
        });
    }

    public InitialConfig getInitialConfig() {
        return mInitialConfig;
    }

    /**
     * Test mode swaps in the networks' sample ids; false before init.
     */
    public boolean isTestAd() {
        // Read once into a local so that the null check and the field read see the same config.
        InitialConfig initialConfig = mInitialConfig;
        return initialConfig != null && initialConfig.mTestAd;
    }

    /**
     * Corner of the AdChoices icon on AdMob natives: 1 is the top right one.
     */
    public int getAdChoicesPlacement() {
        // A fixed value, not taken from the config.
        return 1;
    }

    /**
     * Time the app was first opened, as the base library recorded it; 0 before it is set up.
     */
    public long getFirstOpenTime() {
        Object firstOpenTime = GlobalConfig.getInstance().getGlobalConfig(GlobalConfig.KEY_FIRST_OPEN_TIME);
        // The stored value may be of any type and is read through toString, so a non-numeric value
        // throws NumberFormatException.
        return firstOpenTime == null ? 0L : Long.parseLong(firstOpenTime.toString());
    }

    public void setDrarerexThreshold(double blockThreshold, float uploadImpressionThreshold) {
        DrarerexManager.getInstance().init(blockThreshold, uploadImpressionThreshold);
    }

    public AdManagerFactory getAdManagerFactory() {
        return mAdManagerFactory;
    }

    public static class InitialConfig {
        /**
         * Package-private, so the SDK reads these directly without getters.
         */
        final String mAppId;
        final boolean mTestAd;
        /**
         * Creators by platform id, in the order they were added.
         */
        final Map<Integer, IAdPlatformCreator> mAdPlatformCreators;
        /*
         * App-wide listeners GlobalAdListenerDispatcher forwards every event of their family to;
         * null when the app sets none.
         */
        INativeAdListener mNativeAdListener;
        IBannerAdListener mBannerAdListener;
        IInterstitialAdListener mInterstitialAdListener;
        IMultiAdListener mMultiAdListener;
        IRewardVideoAdListener mRewardVideoAdListener;

        private InitialConfig(Builder builder) {
            mAppId = builder.mAppId;
            mTestAd = builder.mTestAd;
            // Shares the builder's map instead of copying it, so creators added to the builder
            // later show up here too.
            mAdPlatformCreators = builder.mAdPlatformCreators;
        }

        public IAdPlatformCreator getAdPlatformCreator(int adPlatformId) {
            // Null when no creator was added for that id.
            return mAdPlatformCreators.get(adPlatformId);
        }

        public static class Builder {
            private final String mAppId;
            private final boolean mTestAd;
            /**
             * LinkedHashMap keeps insertion order, which sets the order in which initSDK starts
             * the platforms.
             */
            private final Map<Integer, IAdPlatformCreator> mAdPlatformCreators = new LinkedHashMap<>();

            public Builder(String appId, boolean testAd) {
                mAppId = appId;
                mTestAd = testAd;
            }

            /**
             * A second creator with the same platform id replaces the first.
             */
            public Builder addAdPlatform(IAdPlatformCreator creator) {
                mAdPlatformCreators.put(creator.getAdPlatformId(), creator);
                return this;
            }

            public InitialConfig build() {
                return new InitialConfig(this);
            }
        }
    }
}
