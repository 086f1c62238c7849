// Stand-in for Google Mobile Ads' native ad views: the FrameLayout base shared here by UnifiedNativeAdView and NativeAppInstallAdView, holding the asset views
// and telling the ad's loader listener of its impression and of clicks on the call to action.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Only the call-to-action view reports clicks here; the real SDK also takes clicks on the other
 * asset views.
 */
public abstract class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View callToActionView;
    private MediaView mediaView;
    private Object registeredAd;

    NativeAdView(Context context) {
        super(context);
    }

    /** setNativeAd: a newly set ad counts one impression once this view is attached; the call-to-action view set by then reports clicks. */
    void register(Object ad, AdListener listener) {
        if (listener == null) {
            return;
        }
        if (ad != registeredAd) {
            registeredAd = ad;
            post(listener::onAdImpression);
        }
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> listener.onAdClicked());
        }
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
