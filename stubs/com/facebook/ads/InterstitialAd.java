// Stand-in for Audience Network's InterstitialAd: loads through the main looper; show() displays it, logs its impression, then dismisses it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            adListener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * The real ad opens a full-screen activity; this stub shows nothing and just posts displayed,
     * impression and dismissed in turn.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            adListener.onInterstitialDisplayed(this);
            adListener.onLoggingImpression(this);
        });
        handler.post(() -> adListener.onInterstitialDismissed(this));
    }

    public void destroy() {
        loaded = false;
    }
}
