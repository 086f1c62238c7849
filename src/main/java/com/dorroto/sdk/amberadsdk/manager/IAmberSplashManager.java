/*
 * The app's handle on a splash placement; it does not extend IAdSpace.
 */
package com.dorroto.sdk.amberadsdk.manager;

public interface IAmberSplashManager {
    void setUseCache(boolean useCache);

    void setDisablePlatforms(int[] disablePlatforms);

    void requestAd();

    void destroy();
}
