/*
 * Holds the fixed ids that every ad and controller carries, answers the IAd getters from them, and
 * turns the numeric type and platform ids into names for logs and events. The unique id is the one
 * mutable field and stays null until setUniqueId runs. destroy hands the real release to
 * destroyAd, the single step each subclass supplies.
 */
package com.dorroto.sdk.amberadsdk.ad.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.common.AdPlatformNameGetter;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

/**
 * Common base of every ad: its ids, its unique id and the destroy path.
 */
public abstract class AbstractAd implements IAd {
    protected final Context mContext;
    protected final int mAdStep;
    protected final int mAdLoadMethod;
    protected final int mAdTypeId;
    protected final int mAdPlatformId;
    protected final String mAmberAppId;
    protected final String mAmberPlacementId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    /**
     * Not final because it is assigned after construction; AbstractAdController sets a random UUID
     * in its constructor.
     */
    private String mUniqueId;

    protected AbstractAd(Context context, int adStep, int adLoadMethod, int adTypeId, int adPlatformId,
            String amberAppId, String amberPlacementId, String sdkAppId, String sdkPlacementId) {
        mContext = context;
        mAdStep = adStep;
        mAdLoadMethod = adLoadMethod;
        mAdTypeId = adTypeId;
        mAdPlatformId = adPlatformId;
        mAmberAppId = amberAppId;
        mAmberPlacementId = amberPlacementId;
        mSdkAppId = sdkAppId;
        mSdkPlacementId = sdkPlacementId;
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
        // Passes the platform id through getAdPlatformId, so a subclass override of that getter
        // also changes the name.
        return AdPlatformNameGetter.getPlatformName(getAdPlatformId());
    }

    /**
     * Name of the ad type as reported in events, e.g. "native" for type 1.
     */
    public String getAdTypeName() {
        // Switches on getAdTypeId rather than the field, so an override counts. For example, type
        // id 4 yields reward_video, and 0 or 8 yields unknown.
        switch (getAdTypeId()) {
            case 1:
                return "native";
            case 2:
                return "banner";
            case 3:
                return "interstitial";
            case 4:
                return "reward_video";
            case 5:
                return "multi";
            case 6:
                return "splash";
            case 7:
                return "feed";
            default:
                return "unknown";
        }
    }

    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    @Override
    public String getUniqueId() {
        return mUniqueId;
    }

    @Override
    public void destroy() {
        // The public entry stays fixed, and the work lives in destroyAd.
        destroyAd();
    }

    /**
     * Releases the network's ad; implementations end with notifyAdDestroy().
     */
    protected abstract void destroyAd();

    protected void notifyAdDestroy() {
        // Logs at verbose level with the concrete class name and the platform name, so a class X
        // on platform Y logs "X destroyed # Y".
        AmberAdLog.v(String.format("%s destroyed # %s", getClass().getSimpleName(), getAdPlatformName()));
    }
}
