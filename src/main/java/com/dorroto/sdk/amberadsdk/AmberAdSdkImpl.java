package com.dorroto.sdk.amberadsdk;

import android.webkit.WebSettings;

import com.renrafen.lib.config.GlobalConfig;

/**
 * Internal state of the SDK that the public AmberAdSdk does not expose.
 */
public class AmberAdSdkImpl {
    private static final AmberAdSdkImpl sInstance = new AmberAdSdkImpl();

    /**
     * volatile, so a value set on one thread is seen on others. Two threads may both compute it,
     * which only repeats the read.
     */
    private volatile String mUserAgent;

    private AmberAdSdkImpl() {
    }

    public static AmberAdSdkImpl getInnerInstance() {
        return sInstance;
    }

    /**
     * The WebView user agent, read once; the system http agent when no WebView is installed.
     */
    public String getUserAgent() {
        if (mUserAgent == null) {
            try {
                mUserAgent = WebSettings.getDefaultUserAgent(GlobalConfig.getInstance().getGlobalContext());
            } catch (RuntimeException e) {
                // May be null when the property is unset. In that case the next call tries WebView
                // again.
                mUserAgent = System.getProperty("http.agent");
            }
        }
        return mUserAgent;
    }
}
