package com.dorroto.sdk.amberadsdk;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;

/**
 * Fluent setters of an ad config builder; each returns the builder itself (T).
 */
public interface AdConfigBuilder<T> {
    /**
     * Returning T, not AdConfigBuilder, keeps a subclass's own setters reachable in the same
     * chain.
     */
    T adStep(int adStep);

    T adLoadMethod(int adLoadMethod);

    T adTypeId(int adTypeId);

    T amberAppId(String appId);

    T amberPlacementId(String placementId);

    T sdkAppId(String sdkAppId);

    T sdkPlacementId(String sdkPlacementId);

    T listener(IAdListener listener);

    T extras(Object extras);
}
