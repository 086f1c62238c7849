/*
 * Base of the native controllers. It passes ad type 1 to the abstract controller and keeps the
 * view binder for the ads it builds. It also exposes the base's listener delegate to subclasses
 * under a native-typed field.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.controller.AbstractAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.options.AbsAdOptions;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

public abstract class AbsNativeController extends AbstractAdController {
    protected final AmberViewBinder mViewBinder;
    /**
     * Extra request options; none unless set.
     */
    protected AbsAdOptions mAdOptions;
    /**
     * The listener the native ads report to.
     */
    protected final INativeAdListener mAdListenerAdapter;

    public AbsNativeController(Context context, int adStep, int adLoadMethod, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId,
            AmberViewBinder viewBinder, INativeAdListener adListener) {
        // 1 is the native ad type, as in AmberNativeManagerImpl.
        super(context, adStep, adLoadMethod, 1, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId, adListener);
        mViewBinder = viewBinder;
        // Aliases the delegate that the base built from adListener, so subclasses report through
        // it rather than through the raw listener; it is only available once super() has returned.
        mAdListenerAdapter = mSrcAdListenerDelegate;
    }
}
