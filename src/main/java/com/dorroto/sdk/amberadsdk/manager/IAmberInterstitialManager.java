package com.dorroto.sdk.amberadsdk.manager;

/**
 * Implemented by AmberInterstitialManagerImpl and driven through the AmberInterstitialManager
 * wrapper.
 */
public interface IAmberInterstitialManager {
    /**
     * With the cache on, a request first takes the interstitial the cache pool holds for the
     * placement.
     */
    void setUseCache(boolean useCache);

    void requestAd();
}
