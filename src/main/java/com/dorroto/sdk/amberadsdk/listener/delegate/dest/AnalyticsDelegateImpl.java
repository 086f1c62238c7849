/*
 * Sends a fill event on load success and ignores every other callback inherited from
 * `SimpleAdListenerDelegate`. A multi native ad reports through the first of its native, banner or
 * interstitial parts that exposes analytics, and only one report is sent. Any other ad reports
 * through its own adapter if it implements `IAdAnalytics`.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.dest;

import com.dorroto.sdk.amberadsdk.ad.IAdAnalytics;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.listener.delegate.SimpleAdListenerDelegate;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;

class AnalyticsDelegateImpl extends SimpleAdListenerDelegate {
    @Override
    public void onAdLoadSuccess(IAd ad) {
        // When none of the three parts implements `IAdAnalytics`, the multi native ad sends no
        // fill; the outer ad's own analytics are not used.
        if (ad instanceof AmberMultiNativeAd) {
            AmberMultiNativeAd multiNativeAd = (AmberMultiNativeAd) ad;
            AmberNativeAd amberNativeAd = multiNativeAd.getAmberNativeAd();
            // The native part is checked first. If it has analytics, the banner and interstitial
            // parts are not reported even when present.
            if (amberNativeAd instanceof IAdAnalytics) {
                ((IAdAnalytics) amberNativeAd).getAnalyticsAdapter().sendAdFill(true);
                return;
            }

            // The banner part is checked only when the native part has no analytics.
            AmberBannerAd amberBannerAd = multiNativeAd.getAmberBannerAd();
            if (amberBannerAd instanceof IAdAnalytics) {
                ((IAdAnalytics) amberBannerAd).getAnalyticsAdapter().sendAdFill(true);
                return;
            }

            // The interstitial part is the last candidate and is used only when both earlier parts
            // lack analytics.
            AmberInterstitialAd amberInterstitialAd = multiNativeAd.getAmberInterstitialAd();
            if (amberInterstitialAd instanceof IAdAnalytics) {
                ((IAdAnalytics) amberInterstitialAd).getAnalyticsAdapter().sendAdFill(true);
                return;
            }
        } else if (ad instanceof IAdAnalytics) {
            ((IAdAnalytics) ad).getAnalyticsAdapter().sendAdFill(true);
        }
    }
}
