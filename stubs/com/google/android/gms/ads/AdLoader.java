// Stand-in for Google Mobile Ads' AdLoader: loadAd answers through the main looper with one native ad of the registered format, its texts naming the unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.unifiedListener != null) {
                builder.unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adUnitId));
            } else if (builder.appInstallListener != null) {
                builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(builder.adUnitId));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
            return this;
        }

        /** The stand-in's native ads never fail, open or get clicked, so this listener is never called. */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
