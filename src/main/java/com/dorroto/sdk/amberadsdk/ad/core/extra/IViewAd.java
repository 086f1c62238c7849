package com.dorroto.sdk.amberadsdk.ad.core.extra;

import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;

/**
 * An ad that is shown as a view inside the caller's layout.
 */
public interface IViewAd extends IAd {
    /**
     * The parent is passed in, so the view can be built for that container.
     */
    View getAdView(ViewGroup parent);
}
