package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private NetUtil() {
    }

    /**
     * Type of the active network in lower case ("wifi", "mobile"...), or "none" without one.
     */
    public static String getNetTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "none";
        }
        return networkInfo.getTypeName().toLowerCase();
    }
}
