// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
// served here. It sends nothing: it records each logged event so a run can read them back from
// LOGGED; user properties go nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    /** One logged event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> LOGGED = new CopyOnWriteArrayList<>();

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /**
     * Does nothing here; real Firebase attaches the property to events.
     */
    public void setUserProperty(String name, String value) {
    }
}
