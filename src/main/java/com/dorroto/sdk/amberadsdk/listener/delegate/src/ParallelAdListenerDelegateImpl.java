/*
 * Passes each load success or failure straight to the load strategy along with the controller,
 * with no timeout and no duplicate filtering of its own; SrcAdListenerDelegate picks it for load
 * methods 2, 3 and 4.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.src;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;

class ParallelAdListenerDelegateImpl extends AbstractAdListenerDelegate {

    private IAdLoadProcessStrategy mAdLoadStrategy;

    public ParallelAdListenerDelegateImpl(IAdController adController, IAdListener adListener) {
        super(adController, adListener);
    }

    @Override
    public void setAdLoadProcessStrategy(IAdLoadProcessStrategy adLoadProcessStrategy) {
        // Must be set before a result arrives, since both result callbacks use it without a null
        // check.
        mAdLoadStrategy = adLoadProcessStrategy;
    }

    @Override
    public void onAdLoadSuccess(IAd ad) {
        mAdLoadStrategy.onAdLoadSuccess(mAdController, ad);
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        mAdLoadStrategy.onAdLoadFailure(mAdController, error);
    }

}
