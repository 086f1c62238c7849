/*
 * Callback contract that parallel load strategies use to report a load success, failure or show,
 * each paired with its controller.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.parallel;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;

interface IParallelCallback<AdController extends IAdController, Ad extends IAd> {
    void onAdLoadSuccess(AdController controller, Ad ad);

    void onAdLoadFailure(AdController controller, AdError adError);

    void onAdShow(AdController controller, Ad ad);
}
