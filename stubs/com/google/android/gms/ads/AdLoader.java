// Stand-in for Google Mobile Ads' AdLoader: loadAd answers through the main looper with one native ad of the registered format, its texts naming the unit id;
// the ad tells the loader's AdListener of its impression and clicks once set on its view (NativeAdView).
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
        // Always delivers an ad, never onAdFailedToLoad as the real loader can; with both formats
        // set, always the unified one.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.unifiedListener != null) {
                builder.unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adUnitId, builder.adListener));
            } else if (builder.appInstallListener != null) {
                builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(builder.adUnitId, builder.adListener));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private AdListener adListener;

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

        /** The stand-in's native ads never fail; this listener hears of their impressions and clicks. */
        public Builder withAdListener(AdListener listener) {
            adListener = listener;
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
