// Stand-in for Google Mobile Ads' reward.RewardedVideoAd: loads through the main looper; show() opens and starts the video (its impression), then closes it.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        handler.post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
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
        // Never calls onRewarded or onRewardedVideoCompleted, unlike a real watched video.
        handler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        });
        handler.post(() -> listener.onRewardedVideoAdClosed());
    }

    public void destroy() {
        loaded = false;
    }
}
