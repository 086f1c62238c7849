package com.dorroto.sdk.amberadsdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The SDK's remote ad configuration, as parsed by Gson.
 */
public class AdRequestData {

    @SerializedName("configure")
    private Configure configure;
    /**
     * The requested placement's ad chain, in load order; empty or absent when it has none.
     */
    @SerializedName("ad_chain")
    private List<AdData> adChain;

    /**
     * Null when the answer has no "configure" object.
     */
    public Configure getConfigure() {
        return configure;
    }

    /**
     * May be null as well as empty; callers check both.
     */
    public List<AdData> getAdChain() {
        return adChain;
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
