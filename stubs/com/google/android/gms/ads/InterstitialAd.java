// Stand-in for Google Mobile Ads' InterstitialAd: loads through the main looper; show() opens it, counts an impression, then closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** No paid events are reported here. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            adListener.onAdOpened();
            adListener.onAdImpression();
        });
        // Closed at once here; a real interstitial closes when the user dismisses it.
        handler.post(() -> adListener.onAdClosed());
    }
}
