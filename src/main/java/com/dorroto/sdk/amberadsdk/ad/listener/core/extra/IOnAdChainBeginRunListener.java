package com.dorroto.sdk.amberadsdk.ad.listener.core.extra;

import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;

/**
 * Of the listeners here, only INativeAdListener extends this one.
 */
public interface IOnAdChainBeginRunListener {
    /**
     * The placement has an ad chain and starts loading it.
     */
    void onAdChainBeginRun(IAdSpace adSpace);
}
