package com.dorroto.sdk.amberadsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK's remote ad configuration, as parsed by Gson.
 */
public class AdRequestData {

    @SerializedName("configure")
    private Configure configure;

    public Configure getConfigure() {
        return configure;
    }

    /**
     * SDK-wide settings of the configuration.
     */
    public static class Configure {
        @SerializedName("drarerex_config")
        private DrarerexConfig drarerexConfig;

        public DrarerexConfig getDrarerexConfig() {
            return drarerexConfig;
        }
    }
}
