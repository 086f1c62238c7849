// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd: texts naming its unit id, no images.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final String adUnitId;

    public NativeAppInstallAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public CharSequence getHeadline() {
        return "Headline " + adUnitId;
    }

    public CharSequence getBody() {
        return "Body " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Call to action " + adUnitId;
    }

    /**
     * This stub gives no images, and getIcon gives null; real app-install ads carry their images
     * and icon.
     */
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }
}
