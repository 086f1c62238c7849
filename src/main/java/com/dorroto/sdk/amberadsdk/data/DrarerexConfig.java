/*
 * Holds two threshold values that Gson fills as raw strings from the JSON keys block_threshold and
 * upload_impression_threshold, and parses them to numbers only when read.
 */
package com.dorroto.sdk.amberadsdk.data;

import com.google.gson.annotations.SerializedName;

public class DrarerexConfig {

    @SerializedName("block_threshold")
    private String blockThreshold;
    @SerializedName("upload_impression_threshold")
    private String uploadImpressionThreshold;

    public void setBlockThreshold(String blockThreshold) {
        this.blockThreshold = blockThreshold;
    }

    public double getBlockThreshold() {
        // Null, empty or non-numeric text makes parsing throw, and the catch turns that into 0;
        // for example "0.75" gives 0.75 but "abc" or an unset field gives 0.
        try {
            return Double.parseDouble(blockThreshold);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setUploadImpressionThreshold(String uploadImpressionThreshold) {
        this.uploadImpressionThreshold = uploadImpressionThreshold;
    }

    public float getUploadImpressionThreshold() {
        try {
            return Float.parseFloat(uploadImpressionThreshold);
        } catch (Exception e) {
            return 0;
        }
    }
}
