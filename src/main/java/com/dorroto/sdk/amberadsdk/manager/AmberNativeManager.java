package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.manager.listenertranformer.AdListenerTransformerFactory;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

/**
 * The app's native placement: the SDK factory builds the real manager, and the listener hears its
 * events as AmberNativeAd callbacks.
 */
public class AmberNativeManager {

    /**
     * Every call is forwarded here; this wrapper keeps no state of its own.
     */
    private final IAmberNativeManager nativeManager;

    public AmberNativeManager(Context context, String appId, String unitId,
            AmberViewBinder viewBinder, AmberNativeEventListener listener) {
        // The binder reaches the real manager unchanged, while the app's listener is wrapped to
        // get native callbacks.
        nativeManager = AmberAdSdk.getInstance().getAdManagerFactory().createAmberNativeManager(
                context, appId, unitId, viewBinder,
                AdListenerTransformerFactory.transformNativeAdListener(listener));
    }

    public void requestAd() {
        nativeManager.requestAd();
    }
}
