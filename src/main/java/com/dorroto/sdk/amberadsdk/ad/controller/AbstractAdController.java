package com.dorroto.sdk.amberadsdk.ad.controller;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.common.AdPlatformNameGetter;
import com.dorroto.sdk.amberadsdk.listener.delegate.src.SrcAdListenerDelegate;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Common part of the per-type controllers: the ids, the chain link, and the source listener that
 * every ad this controller builds reports to.
 */
public abstract class AbstractAdController implements IAdController {
    protected final Context mContext;
    protected final WeakReference<Context> mActivityContext;
    protected final int mAdStep;
    protected final int mAdLoadMethod;
    protected final int mAdTypeId;
    protected final int mAdPlatformId;
    protected final String mAmberAppId;
    protected final String mAmberPlacementId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    /**
     * Wraps the listener given to the controller; built last, since it reads the load method.
     */
    protected final SrcAdListenerDelegate mSrcAdListenerDelegate;
    private final String mUniqueId = UUID.randomUUID().toString();
    private IAdController mNextAdController;

    protected AbstractAdController(Context context, int adStep, int adLoadMethod, int adTypeId,
            int adPlatformId, String amberAppId, String amberPlacementId, String sdkAppId,
            String sdkPlacementId, IAdListener adListener) {
        mContext = context;
        mActivityContext = new WeakReference<>(context);
        mAdStep = adStep;
        mAdLoadMethod = adLoadMethod;
        mAdTypeId = adTypeId;
        mAdPlatformId = adPlatformId;
        mAmberAppId = amberAppId;
        mAmberPlacementId = amberPlacementId;
        mSdkAppId = sdkAppId;
        mSdkPlacementId = sdkPlacementId;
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
        mSrcAdListenerDelegate.setAdLoadProcessStrategy(adLoadProcessStrategy);
    }

    @Override
    public int getAdStep() {
        return mAdStep;
    }

    @Override
    public int getAdLoadMethod() {
        return mAdLoadMethod;
    }

    @Override
    public int getAdTypeId() {
        return mAdTypeId;
    }

    @Override
    public int getAdPlatformId() {
        return mAdPlatformId;
    }

    @Override
    public String getAmberAppId() {
        return mAmberAppId;
    }

    @Override
    public String getAmberPlacementId() {
        return mAmberPlacementId;
    }

    @Override
    public String getSdkAppId() {
        return mSdkAppId;
    }

    @Override
    public String getSdkPlacementId() {
        return mSdkPlacementId;
    }

    @Override
    public String getAdPlatformName() {
        return AdPlatformNameGetter.getPlatformName(mAdPlatformId);
    }

    /**
     * The ads built by this controller carry the same id.
     */
    @Override
    public String getUniqueId() {
        return mUniqueId;
    }

    /**
     * A controller holds no ad resources; the ads it built are destroyed on their own.
     */
    @Override
    public void destroy() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{step=" + mAdStep + ", platform=" + getAdPlatformName()
                + ", placement=" + mSdkPlacementId + "}";
    }
}
