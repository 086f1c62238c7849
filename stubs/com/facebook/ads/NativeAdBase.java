// Stand-in for Audience Network's NativeAdBase, the base of NativeAd and NativeBannerAd: loadAd answers through the main looper with texts naming the placement id;
// NativeAd logs its impression (logImpression) when registered with its view.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Never calls onMediaDownloaded or onError here, unlike the real ad.
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdLoaded(this));
    }

    /** Called when the ad is registered with its view: the listener hears of the impression through the main looper. */
    void logImpression() {
        new Handler(Looper.getMainLooper()).post(() -> adListener.onLoggingImpression(this));
    }

    public String getAdvertiserName() {
        return "Advertiser " + placementId;
    }

    public String getAdBodyText() {
        return "Body " + placementId;
    }

    public String getAdCallToAction() {
        return "Call to action " + placementId;
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
