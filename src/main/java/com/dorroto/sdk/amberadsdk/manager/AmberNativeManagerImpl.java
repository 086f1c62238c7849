/*
 * Specializes the base ad manager for native ads with ad type 1. It keeps the view binder and
 * passes it to every controller that AdFactory builds, so each platform renders into the same
 * layout. It tells the outer listener when the ad chain begins, but only if that listener supports
 * the extra callback, and it can fill a container with a blank placeholder before an ad arrives.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.manager.BaseAdManger;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.List;

public class AmberNativeManagerImpl extends BaseAdManger implements IAmberNativeManager {

    /**
     * Shared by every controller this manager creates; it is fixed at construction.
     */
    private final AmberViewBinder viewBinder;

    public AmberNativeManagerImpl(Context context, String mediaId, String spaceId,
            AmberViewBinder viewBinder, INativeAdListener nativeAdListener) {
        // 1 is the native ad type.
        super(context, 1, mediaId, spaceId, nativeAdListener);
        this.viewBinder = viewBinder;
    }

    @Override
    protected void onAdChainBeginRun(List<AdData> adDataList) {
        // Only listeners that also implement IOnAdChainBeginRunListener get the call, with this
        // manager as the argument; others are skipped, and adDataList is not passed on.
        if (mOuterAdListener instanceof IOnAdChainBeginRunListener) {
            ((IOnAdChainBeginRunListener) mOuterAdListener).onAdChainBeginRun(this);
        }
    }

    @Override
    protected IAdController createAdController(Context context, int platformId,
            int adType, String mediaId, AdData adData, IAdListener nativeAdListener) {
        // The cast expects the listener to be an INativeAdListener, like the one handed to super;
        // any other type throws ClassCastException.
        return AdFactory.createNativeAdController(context, platformId, adType, mediaId, viewBinder,
                adData, (INativeAdListener) nativeAdListener);
    }

    /**
     * Replaces the container's content with an empty view filling it; the caller sizes the
     * container.
     */
    @Override
    public void addSpaceViewToAdLayout(ViewGroup adContainer) {
        // A null container is ignored, so there is nothing to clear or fill.
        if (adContainer == null) {
            return;
        }
        // The old content is cleared first, so the placeholder is the container's only child.
        adContainer.removeAllViews();
        adContainer.addView(new View(mContext), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
