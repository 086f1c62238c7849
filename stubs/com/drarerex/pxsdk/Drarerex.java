// Stand-in for the Drarerex ad-fraud blocking client: every block check answers "allowed" through the main looper; nothing is sent anywhere.
package com.drarerex.pxsdk;

import android.os.Handler;
import android.os.Looper;

public class Drarerex {
    public enum LogLevel { DEBUG, NONE }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static void initialize(DrarerexConfig config) {
    }

    public static void requestBlockStatus(BlockingParameters parameters, final BlockingStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onAllow);
    }

    public static void sendImpression(Impression impression) {
    }
}
