/*
 * Splash-ad manager on BaseAdManger that registers with the fixed type value 6 and keeps the given
 * SplashParams. It has every splash controller built through AdFactory with those params. Caching
 * is switched off in a final override, so subclasses cannot enable it. The listener handed to
 * createAdController must be an ISplashAdListener, because it is cast before it reaches the
 * factory.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.ISplashAdListener;
import com.dorroto.sdk.amberadsdk.ad.manager.BaseAdManger;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.splash.base.SplashParams;

public class AmberSplashManagerImpl extends BaseAdManger implements IAmberSplashManager {

    private final SplashParams params;

    @Override
    protected final boolean shouldUseCache() {
        return false;
    }

    public AmberSplashManagerImpl(Context context, String mediaId, String spaceId,
            SplashParams splashParams, ISplashAdListener splashListener) {
        super(context, 6, mediaId, spaceId, splashListener);
        params = splashParams;
    }


    @Override
    protected IAdController createAdController(Context context, int platformId,
            int adType, String mediaId, AdData adData, IAdListener splashAdListener) {
        return AdFactory.createSplashAdController(context, platformId, adType, mediaId, params,
                adData, (ISplashAdListener) splashAdListener);
    }

}
