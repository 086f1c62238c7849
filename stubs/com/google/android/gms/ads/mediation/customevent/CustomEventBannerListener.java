// Stand-in for Google Mobile Ads' mediation.customevent.CustomEventBannerListener.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Lacks onAdClosed, which the real listener has.
 */
public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdLeftApplication();
}
