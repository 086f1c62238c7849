package com.dorroto.sdk.amberadsdk.listener.delegate.dest;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.drarerex.DrarerexManager;
import com.dorroto.sdk.amberadsdk.listener.delegate.SimpleAdListenerDelegate;

/**
 * Hands every shown ad to Drarerex, which decides whether to upload the impression.
 */
class DrarerexDelegateImpl extends SimpleAdListenerDelegate {
    @Override
    public void onAdShow(IAd ad) {
        // Called on every show of every ad, repeats included. Nothing is filtered here.
        DrarerexManager.getInstance().sendImpression(ad);
    }
}
