// Stand-in for Audience Network's banner AdView: loadAd fills it, through the main looper, with a text naming its placement id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always calls onAdLoaded here, never onError as Audience Network does when a load fails.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView title = new TextView(getContext());
            title.setText("Advertiser " + placementId);
            removeAllViews();
            addView(title);
            adListener.onAdLoaded(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
