/*
 * Sends analytics events to Firebase, either through StatisticalManager as the type-4 channel or
 * directly for ad revenue. A replaceable controller can veto each event by name before it is
 * logged: sendEvent and sendUserAdValue both ask it first, while user properties bypass it.
 */
package com.renrafen.lib.statistical.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.statistical.EventAble;
import com.renrafen.lib.statistical.firebase.extra.DefaultEventController;

import java.util.Map;

/**
 * The Firebase Analytics channel (type 4). An event goes out only when the event controller's
 * needSend allows it.
 */
public class FirebaseEvent implements EventAble {

    public static final int TYPE = 4;

    private static volatile FirebaseEvent sInstance;

    /**
     * Starts as the default controller, which allows every event; set a subclass here to filter
     * events. It must not be null, since every send calls needSend on it.
     */
    private DefaultEventController mEventController = new DefaultEventController();

    private FirebaseEvent() {
    }

    public static FirebaseEvent getInstance() {
        if (sInstance == null) {
            synchronized (FirebaseEvent.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseEvent();
                }
            }
        }
        return sInstance;
    }

    public void setDefaultEventController(DefaultEventController eventController) {
        mEventController = eventController;
    }

    /**
     * Each entry becomes one user property; properties must not be null because the loop reads the
     * map directly.
     */
    public void updateUserPropertys(Context context, Map<String, String> properties) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            analytics.setUserProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Reports an ad's paid value as an "ad_impression" event: value in currency units (micros
     * divided by a million), currency, and the given parameters.
     */
    public void sendUserAdValue(long valueMicros, String currency, Map<String, String> values) {
        // Uses the global context, so GlobalConfig.init must have run first.
        Context context = GlobalConfig.getInstance().getGlobalContext();
        if (!mEventController.needSend(context, "ad_impression")) {
            return;
        }
        Bundle bundle = EventAble.toBundle(values);
        // Converts micros to currency units: 1,500,000 micros gives 1.5. Dividing by a double
        // keeps the fraction.
        bundle.putDouble("value", valueMicros / 1000000.0);
        // Both keys are written after the caller's values, so they override any "value" or
        // "currency" entry in the map.
        bundle.putString("currency", currency);
        FirebaseAnalytics.getInstance(context).logEvent("ad_impression", bundle);
    }

    @Override
    public int getEventType() {
        return TYPE;
    }

    @Override
    public void sendEvent(Context context, String eventName, Map<String, String> values) {
        if (mEventController.needSend(context, eventName)) {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, EventAble.toBundle(values));
        }
    }
}
