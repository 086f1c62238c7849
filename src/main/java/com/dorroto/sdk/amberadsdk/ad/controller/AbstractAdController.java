package com.dorroto.sdk.amberadsdk.ad.controller;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.listener.delegate.src.SrcAdListenerDelegate;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Common part of the per-type controllers: the ids, the chain link, and the source listener that
 * every ad this controller builds reports to.
 */
public abstract class AbstractAdController extends AbstractAd implements IAdController {
    /**
     * A weak reference to the same context AbstractAd already holds as mContext.
     */
    protected final WeakReference<Context> mActivityContext;
    /**
     * Wraps the listener given to the controller; built last, since it reads the load method.
     */
    protected final SrcAdListenerDelegate mSrcAdListenerDelegate;
    /**
     * Null at the end of the chain; hasNextAdController tests exactly that.
     */
    private IAdController mNextAdController;

    protected AbstractAdController(Context context, int adStep, int adLoadMethod, int adTypeId,
            int adPlatformId, String amberAppId, String amberPlacementId, String sdkAppId,
            String sdkPlacementId, IAdListener adListener) {
        super(context, adStep, adLoadMethod, adTypeId, adPlatformId, amberAppId, amberPlacementId, sdkAppId,
                sdkPlacementId);
        mActivityContext = new WeakReference<>(context);
        // Every controller gets a fresh random UUID. It is set before the delegate is built, so
        // the id is in place when the delegate gets this.
        setUniqueId(UUID.randomUUID().toString());
        mSrcAdListenerDelegate = new SrcAdListenerDelegate(this, adListener);
    }

    @Override
    public boolean hasNextAdController() {
        return mNextAdController != null;
    }

    @Override
    public IAdController getNextAdController() {
        return mNextAdController;
    }

    @Override
    public void setNextAdController(IAdController nextAdController) {
        mNextAdController = nextAdController;
    }

    @Override
    public void setAdLoadProcessStrategy(IAdLoadProcessStrategy adLoadProcessStrategy) {
        // Stored on the delegate, not here; the controller keeps no copy of it.
        mSrcAdListenerDelegate.setAdLoadProcessStrategy(adLoadProcessStrategy);
    }

    /**
     * A controller holds no ad resources; the ads it built are destroyed on their own.
     */
    @Override
    protected void destroyAd() {
    }

    @Override
    public String toString() {
        // Only the step, platform and placement are printed, enough to tell the chain links apart
        // in logs.
        return getClass().getSimpleName() + "{step=" + mAdStep + ", platform=" + getAdPlatformName()
                + ", placement=" + mSdkPlacementId + "}";
    }
}
