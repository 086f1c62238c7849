package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers.
 */
public class IdUtil {

    private IdUtil() {
    }

    /**
     * The advertising id. No advertising-id client is linked into the app, so there is none to
     * read and callers fall back to getDeviceId.
     */
    public static String getDeviceAdID(Context context) {
        return null;
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        // Read anew on each call; it returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
