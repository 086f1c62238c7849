/*
 * Public splash-ad entry point that gets an IAmberSplashManager from the SDK's manager factory for
 * an Activity. It relays that manager's ISplashAdListener callbacks to an AmberSplashAdListener.
 * Besides the load events, countdown ticks are forwarded, close is mapped to onSplashDismiss and
 * show to onAdExposure. Caching, platform exclusion, requests and destroy are passed straight to
 * the internal manager, which is the only state this class keeps.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.app.Activity;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.core.ISplashAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IResourceReference;
import com.dorroto.sdk.amberadsdk.splash.base.AmberSplashAd;
import com.dorroto.sdk.amberadsdk.splash.base.AmberSplashAdListener;
import com.dorroto.sdk.amberadsdk.splash.base.SplashParams;

public class AmberSplashManager implements IResourceReference {

    private final IAmberSplashManager splashManager;

    public AmberSplashManager(Activity activity, String mediaId, String placementId,
            SplashParams params, final AmberSplashAdListener splashAdListener) {

        // Every relay checks for a null listener first, so a manager built without one still loads
        // but reports nothing. Ads are cast to AmberSplashAd, so the factory's ads must be of that
        // type.
        splashManager = AmberAdSdk.getInstance().getAdManagerFactory().createAmberSplashManager(
                activity, mediaId, placementId, params, new ISplashAdListener<ISplashAd>() {

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (splashAdListener != null) {
                            // The remaining countdown in milliseconds is passed through unchanged.
                            splashAdListener.onAdTick(millisUntilFinished);
                        }
                    }

                    @Override
                    public void onAdRequest(ISplashAd splashAd) {
                        if (splashAdListener != null) {
                            splashAdListener.onAdRequest((AmberSplashAd) splashAd);
                        }
                    }

                    @Override
                    public void onAdLoadSuccess(ISplashAd splashAd) {
                        if (splashAdListener != null) {
                            splashAdListener.onSuccess((AmberSplashAd) splashAd);
                        }
                    }

                    @Override
                    public void onAdLoadFailure(AdError failure) {
                        if (splashAdListener != null) {
                            // Only the error message is passed on, not the AdError itself.
                            splashAdListener.onError(failure.getErrorMsg());
                        }
                    }

                    @Override
                    public void onAdClick(ISplashAd splashAd) {
                        if (splashAdListener != null) {
                            splashAdListener.onAdClicked((AmberSplashAd) splashAd);
                        }
                    }

                    @Override
                    public void onAdClosed(ISplashAd adapter) {
                        if (splashAdListener != null) {
                            splashAdListener.onSplashDismiss((AmberSplashAd) adapter);
                        }
                    }

                    @Override
                    public void onAdShow(ISplashAd adapter) {
                        if (splashAdListener != null) {
                            splashAdListener.onAdExposure((AmberSplashAd) adapter);
                        }
                    }
                });
    }

    /**
     * Only forwards the flag; whether it changes loading is decided by the internal manager.
     */
    public void setUseCache(boolean useCache) {
        splashManager.setUseCache(useCache);
    }

    public void setDisablePlatform(int[] disablePlatform) {
        splashManager.setDisablePlatforms(disablePlatform);
    }

    public void requestAd() {
        splashManager.requestAd();
    }

    @Override
    public void destroy() {
        splashManager.destroy();
    }

}
