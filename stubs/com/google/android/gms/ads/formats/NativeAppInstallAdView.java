// Stand-in for Google Mobile Ads' formats.NativeAppInstallAdView: a FrameLayout that holds an app-install ad and its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeAppInstallAdView extends NativeAdView {
    private NativeAd nativeAd;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        register(nativeAd, nativeAd.adListener);
    }
}
