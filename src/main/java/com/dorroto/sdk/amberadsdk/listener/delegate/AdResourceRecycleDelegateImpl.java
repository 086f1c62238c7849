/*
 * Frees ad resources through `AdResourceRecycleManager` based on listener events. Which events
 * count depends on `isCreateBySrc`. On the destination side (false), an ad is watched from its
 * request, destroyed with reason 2 on load success for load methods 2 or 4, and destroyed with
 * reason 3 on close, except banners outside two platforms. On the source side (true), only load
 * failures destroy the failed target with reason 1, and multi ads are skipped.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IMultiAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IAdObserverOwner;
import com.dorroto.sdk.amberadsdk.business.AdResourceRecycleManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;

public class AdResourceRecycleDelegateImpl extends SimpleAdListenerDelegate {

    private volatile boolean isCreateBySrc;

    public AdResourceRecycleDelegateImpl(boolean isCreateBySrc) {
        this.isCreateBySrc = isCreateBySrc;
    }

    @Override
    public void onAdRequest(IAd ad) {
        if (!isCreateBySrc) {
            AdResourceRecycleManager.getInstance().addWatching(ad);
        }
    }

    @Override
    public void onAdLoadSuccess(IAd ad) {
        if (!isCreateBySrc && ad instanceof IAdObserverOwner) {
            int loadMethod = ad.getAdLoadMethod();
            // Load success frees resources only for load methods 2 and 4, and only for ads that
            // are `IAdObserverOwner`; other successful ads stay alive.
            if (loadMethod == 2 || loadMethod == 4) {
                AdResourceRecycleManager.getInstance().destroy(ad, 2);
            }
        }
    }

    @Override
    public void onAdLoadFailure(AdError error) {
        // Multi-ad failures are left alone here; every other failed target is destroyed on the
        // source side.
        if (isCreateBySrc && !(error.getTarget() instanceof IMultiAd)) {
            AdResourceRecycleManager.getInstance().destroy(error.getTarget(), 1);
        }
    }

    @Override
    public void onAdClosed(IAd ad) {
        if (!isCreateBySrc) {
            IAd targetAd = null;
            // A multi native ad is unwrapped only to decide the banner rule. The outer ad is still
            // the one passed to `destroy`.
            if (ad instanceof AmberMultiNativeAd) {
                AmberMultiNativeAd multiNativeAd = (AmberMultiNativeAd) ad;
                targetAd = multiNativeAd.getInnerAd();
            } else {
                targetAd = ad;
            }
            // Banners are kept alive on close, except for platforms 50008 and 50020
            if (targetAd != null && targetAd.getAdTypeId() == 2) {
                if (targetAd.getAdPlatformId() != 50008 && targetAd.getAdPlatformId() != 50020) {
                    return;
                }
            }
            // Reached for every closed non-banner ad, and for banners on platforms 50008 or 50020.
            // A null inner ad also falls through to here.
            AdResourceRecycleManager.getInstance().destroy(ad, 3);
        }
    }
}
