/*
 * Forwards named events with optional parameters to Firebase Analytics, using the global context
 * from GlobalConfig. Empty event names are ignored, and any Throwable from logging is swallowed,
 * so callers never see a failure.
 */
package com.dorroto.sdk.amberadsdk.admob.value;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.lib.config.GlobalConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 上报事件
 */
public class AnalyticsEvent {

    public static class EventName {
        //上报用户的广告收益
        public static final String USER_AD_VALUE_NEW = "user_ad_value_new";
        //上报用户累计收益，每累计0.05上报一次
        public static final String USER_AD_VALUE_AC30_NEW = "user_ad_value_ac30_05_new";
    }

    /**
     * Parameter keys shared by the revenue events, read by AdMobAdValueUploadManager when it
     * builds its bundles.
     */
    public static class EventParmas {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    private AnalyticsEvent() {
    }

    public static void onEvent(String event) {
        // A null bundle logs the event with no parameters.
        onEvent(event, null);
    }

    public static void onEvent(String event, Bundle bundle) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Context context = GlobalConfig.getInstance().getGlobalContext();
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (Throwable ignore) {
        }
    }
}
