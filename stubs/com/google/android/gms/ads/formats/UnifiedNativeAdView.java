// Stand-in for Google Mobile Ads' formats.UnifiedNativeAdView: a FrameLayout that holds a unified native ad and its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class UnifiedNativeAdView extends NativeAdView {
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        register(nativeAd, nativeAd.adListener);
    }
}
