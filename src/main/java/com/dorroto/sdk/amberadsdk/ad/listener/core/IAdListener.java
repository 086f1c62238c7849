package com.dorroto.sdk.amberadsdk.ad.listener.core;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;

/**
 * Callbacks every ad listener has; the extra interfaces add show, close, chain-begin and the
 * type-specific ones.
 */
public interface IAdListener<T extends IAd> {
    void onAdRequest(T ad);

    void onAdLoadSuccess(T ad);

    /**
     * A raw AdError, so its target may be any IAd, a controller included, or null.
     */
    void onAdLoadFailure(AdError error);

    void onAdClick(T ad);
}
