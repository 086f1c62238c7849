package com.dorroto.sdk.amberadsdk.ad.core;

/**
 * Root ad contract, shared by ads and by the controllers that load them.
 * Type ids: 1 native, 2 banner, 3 interstitial, 4 reward video, 5 multi, 6 splash, 7 feed.
 */
public interface IAd {
    int getAdStep();

    int getAdLoadMethod();

    int getAdTypeId();

    int getAdPlatformId();

    String getAmberAppId();

    String getAmberPlacementId();

    String getSdkAppId();

    String getSdkPlacementId();

    String getAdPlatformName();

    /**
     * Controllers get a random UUID when built; other ads carry whatever was set on them.
     */
    String getUniqueId();

    void destroy();
}
