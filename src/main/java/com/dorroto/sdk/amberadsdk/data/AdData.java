package com.dorroto.sdk.amberadsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a placement's ad chain in the ad configuration (a platform and its placement).
 */
public class AdData {

    /**
     * Gson leaves fields absent from the answer at 0 or null.
     */
    @SerializedName("platform_id")
    private int platformId;
    /**
     * How the placement's chain is loaded; every entry of a chain carries the same method.
     */
    @SerializedName("load_method")
    private int loadMethod;
    /**
     * The SDK's own placement id the entry belongs to.
     */
    @SerializedName("placement_id")
    private String placementId;
    @SerializedName("sdk_app_id")
    private String sdkAppId;
    @SerializedName("sdk_placement_id")
    private String sdkPlacementId;
    /**
     * Position among the controllers built for the chain; numbered by the manager, not configured.
     */
    private transient int step;

    public int getPlatformId() {
        return platformId;
    }

    public int getLoadMethod() {
        return loadMethod;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkPlacementId() {
        return sdkPlacementId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
