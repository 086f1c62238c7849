package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.lang.ref.WeakReference;

/**
 * Base of the natives that deliver only data (texts and image urls), which the parallel delegate
 * copies over.
 */
public abstract class BaseNativeAd extends AmberNativeAdImpl {

    public BaseNativeAd(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            AmberViewBinder viewBinder, INativeAdListener adListener,
            WeakReference<Context> activityContext) {
        // Adds nothing to construction; the binder, listener and activity context reach
        // AmberNativeAdImpl unchanged.
        super(context, adStep, adLoadMethod, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId, viewBinder, adListener, activityContext);
    }
}
