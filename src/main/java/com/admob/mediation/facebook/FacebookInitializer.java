/*
 * A single process-wide instance guards Audience Network start-up with its own monitor. initialize
 * records the listener and starts the SDK only when no start is in flight. The SDK's onInitialized
 * callback takes the queue under the lock and notifies outside it. Neither flag set means idle,
 * mIsInitializing means a start is running, and mIsInitialized means later callers are answered at
 * once.
 */
package com.admob.mediation.facebook;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises Audience Network once for all custom events: listeners that ask while it starts are
 * queued and told together; later ones are told at once. A failure lets the next request retry.
 */
class FacebookInitializer implements AudienceNetworkAds.InitListener {

    interface Listener {
        void onInitializeSuccess();

        void onInitializeError(String error);
    }

    private static final FacebookInitializer sInstance = new FacebookInitializer();

    private final List<Listener> mListeners = new ArrayList<>();
    private boolean mIsInitializing;
    private boolean mIsInitialized;

    private FacebookInitializer() {
    }

    static FacebookInitializer getInstance() {
        return sInstance;
    }

    /**
     * A caller arriving after a successful start is answered synchronously, while this object's
     * lock is still held.
     */
    synchronized void initialize(Context context, String placementId, Listener listener) {
        if (mIsInitialized) {
            listener.onInitializeSuccess();
            return;
        }
        mListeners.add(listener);
        if (mIsInitializing) {
            return;
        }
        mIsInitializing = true;
        MediationLog.i("Initializing Audience Network for placement " + placementId);
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(this)
                .initialize();
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        List<Listener> listeners;
        synchronized (this) {
            mIsInitializing = false;
            mIsInitialized = result.isSuccess();
            // Copying and then clearing under the lock lets the listeners run without holding it.
            // After a failure both flags are false, so a listener that calls initialize again
            // starts a fresh attempt.
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (Listener listener : listeners) {
            if (result.isSuccess()) {
                listener.onInitializeSuccess();
            } else {
                listener.onInitializeError(result.getMessage());
            }
        }
    }
}
