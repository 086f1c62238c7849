// Stand-in for Audience Network's NativeAd: a NativeAdBase without images; registering views logs the impression.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * This stub logs the impression as soon as the view is registered; the real ad waits until the
     * view is shown.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
        logImpression();
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        logImpression();
    }

    public abstract static class Image {
        public abstract String getUrl();
    }
}
