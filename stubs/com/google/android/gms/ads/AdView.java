// Stand-in for Google Mobile Ads' banner AdView: loadAd fills it, through the main looper, with a text naming its unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No paid events are reported here. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView headline = new TextView(getContext());
            headline.setText("Headline " + adUnitId);
            removeAllViews();
            addView(headline, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            // Always loads here, never onAdFailedToLoad, unlike the real view.
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
