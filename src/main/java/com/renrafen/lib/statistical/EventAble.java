package com.renrafen.lib.statistical;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * One analytics channel that StatisticalManager fans events out to.
 */
public interface EventAble {

    /**
     * The channel's type bit: 4 Firebase, 16 Facebook.
     */
    int getEventType();

    /**
     * @param values event parameters, may be null
     */
    void sendEvent(Context context, String eventName, Map<String, String> values);

    /**
     * The values as String extras of a Bundle; null gives an empty Bundle.
     */
    static Bundle toBundle(Map<String, String> values) {
        Bundle bundle = new Bundle();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Every value goes in as a String extra, so receivers read it with getString.
                // Channel types are matched with &, so each should be a single distinct bit.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
