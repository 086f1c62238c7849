package com.renrafen.lib.statistical.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.statistical.EventAble;

import java.util.Map;

/**
 * The Facebook app-events channel (type 16), logging under the app id given to init.
 */
public class FacebookEvent implements EventAble {

    public static final int TYPE = 16;

    private static volatile FacebookEvent sInstance;

    private String mAppId;

    private FacebookEvent() {
    }

    public static FacebookEvent getInstance() {
        if (sInstance == null) {
            synchronized (FacebookEvent.class) {
                if (sInstance == null) {
                    sInstance = new FacebookEvent();
                }
            }
        }
        return sInstance;
    }

    public void init(String appId) {
        mAppId = appId;
    }

    public void updateUserProperties(Context context, Map<String, String> properties) {
        AppEventsLogger.updateUserProperties(EventAble.toBundle(properties), null);
    }

    /**
     * Logs the app activation ("fb_mobile_activate_app"), which Facebook matches to the ad or deep
     * link that brought the user.
     */
    public void sendAnalysisByDeepLink() {
        // Needs GlobalConfig.init. This goes through sendEvent, so it logs with no parameters
        // under mAppId.
        sendEvent(GlobalConfig.getInstance().getGlobalContext(), "fb_mobile_activate_app", null);
    }

    @Override
    public int getEventType() {
        return TYPE;
    }

    @Override
    public void sendEvent(Context context, String eventName, Map<String, String> values) {
        // A new logger is built for each event with the app id of that moment, so a later init
        // changes the id for later events.
        AppEventsLogger.newLogger(context, mAppId).logEvent(eventName, EventAble.toBundle(values));
    }
}
