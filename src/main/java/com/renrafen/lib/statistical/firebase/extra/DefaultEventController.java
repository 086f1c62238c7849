package com.renrafen.lib.statistical.firebase.extra;

import android.content.Context;

/**
 * Decides which events FirebaseEvent sends; this default sends every event.
 */
public class DefaultEventController {

    public boolean needSend(Context context, String eventName) {
        // Subclasses override needSend to drop events by name.
        return true;
    }
}
