// Stand-in for Audience Network's RewardedVideoAd: loads through the main looper; show() logs its impression, then closes it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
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

    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * This stub never calls onRewardedVideoCompleted, so no reward is ever earned, unlike a real
     * video watched to its end.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> adListener.onLoggingImpression(this));
        handler.post(() -> adListener.onRewardedVideoClosed());
    }

    public void destroy() {
        loaded = false;
    }
}
