/*
 * Labels the device's current connection with a short string by asking the connectivity service
 * for the active network and mapping its type constant to a name.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private NetUtil() {
    }

    /**
     * Type of the active network: "wifi", "mobile", "other", or "none" without one.
     */
    public static String getNetTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both lead to "none".
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "none";
        }
        // Any type other than Wi-Fi or mobile, such as Ethernet, lands in "other".
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
