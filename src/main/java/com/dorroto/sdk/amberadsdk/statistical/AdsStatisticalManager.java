package com.dorroto.sdk.amberadsdk.statistical;

import android.content.Context;

import com.renrafen.lib.statistical.StatisticalManager;

import java.util.Map;

/**
 * The SDK's event channel. Events go out through the base library's statistics with the flag the
 * caller gives (32 for the SDK's own back end).
 */
public class AdsStatisticalManager {
    private static final AdsStatisticalManager sInstance = new AdsStatisticalManager();

    private AdsStatisticalManager() {
    }

    public static AdsStatisticalManager getInstance() {
        return sInstance;
    }

    /**
     * Flag, event and params go to the base library unchanged; nothing is added to the map here.
     */
    public void sendEvent(Context context, int flag, String event, Map<String, String> params) {
        StatisticalManager.getInstance().sendEvent(context, flag, event, params);
    }
}
