// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd: texts naming its unit id, no images, no paid events.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    private final String adUnitId;
    final AdListener adListener;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Headline " + adUnitId;
    }

    public String getBody() {
        return "Body " + adUnitId;
    }

    public String getCallToAction() {
        return "Call to action " + adUnitId;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    /**
     * This stub drops the listener, so no paid event is ever reported, unlike the real ad.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
