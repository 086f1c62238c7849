package com.renrafen.lib.config;

import android.util.SparseArray;

/**
 * A named set of service base URLs, one per index slot. Each slot has a release URL and a debug
 * URL; the debug one is used in debug mode when it is not empty.
 *
 * When the JVM system property {@link #BASE_URL_PROPERTY} is set, every slot answers with that
 * base URL instead (a local stand-in server serves all paths on one port); unset, the registered
 * hosts stand.
 */
public class DomainConfig {

    public static final String BASE_URL_PROPERTY = "briefing.base.url";

    private final SparseArray<String[]> mDomains = new SparseArray<>();
    private boolean mDebugMode;

    public DomainConfig(String name) {
    }

    public void addDomain(int index, String url, String debugUrl) {
        mDomains.put(index, new String[]{url, debugUrl});
    }

    public DomainConfig setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }

    /**
     * The base URL (no trailing slash) of the slot, or null when the slot is not registered and
     * the setting is unset.
     */
    public String getDomainUrl(int index) {
        // The property is read on every call, so setting or clearing it takes effect at once. An
        // empty value counts as unset.
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base != null && !base.isEmpty()) {
            return base;
        }
        String[] urls = mDomains.get(index);
        if (urls == null) {
            return null;
        }
        // A null or empty debug URL falls back to the release URL, even in debug mode.
        return mDebugMode && urls[1] != null && !urls[1].isEmpty() ? urls[1] : urls[0];
    }

    /**
     * For a full URL hard-coded outside the slots: when the setting is set, its scheme and host
     * (and port) are replaced by the setting's base URL, keeping path and query; unset, the URL is
     * returned as it is. "https://host/a.html?x=1" becomes "http://127.0.0.1:8080/a.html?x=1".
     */
    public static String localUrl(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
