// Stand-in for Facebook's app-events logger (com.facebook.appevents.AppEventsLogger, Facebook
// SDK), which is not served here. It sends nothing: it records each logged event (with the app id
// it was logged under) so a run can read them back; user properties go nowhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppEventsLogger {

    /** One logged event: the app id, its name and parameters. */
    public static final class Event {
        public final String appId;
        public final String name;
        public final Bundle params;

        Event(String appId, String name, Bundle params) {
            this.appId = appId;
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> LOGGED = new CopyOnWriteArrayList<>();

    private final String mAppId;

    private AppEventsLogger(String appId) {
        mAppId = appId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public static void updateUserProperties(Bundle parameters, GraphRequest.Callback callback) {
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(new Event(mAppId, eventName, parameters == null ? null : new Bundle(parameters)));
    }
}
