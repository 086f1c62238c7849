/*
 * Holds the settings shared by every ad request config as public final fields, filled once from a
 * builder. Each config subclass pairs with a Builder subclass: the base builder's chainable
 * setters return the concrete builder type T, and build returns the concrete config type F, whose
 * constructor hands the builder to this one to copy every field. Fields never set on the builder
 * stay 0 or null.
 */
package com.dorroto.sdk.amberadsdk;

import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;

public class BaseAdConfig {
    public final int adStep;
    public final int adLoadMethod;
    public final int adTypeId;
    public final String amberAppId;
    public final String amberPlacementId;
    public final String sdkAppId;
    public final String sdkPlacementId;
    public final IAdListener listener;
    public final Object extras;

    /**
     * Package-private, so only classes in this package can extend it, and configs come into being
     * through a builder's build method.
     */
    BaseAdConfig(Builder builder) {
        adStep = builder.adStep;
        adLoadMethod = builder.adLoadMethod;
        adTypeId = builder.adTypeId;
        amberAppId = builder.amberAppId;
        amberPlacementId = builder.amberPlacementId;
        sdkAppId = builder.sdkAppId;
        sdkPlacementId = builder.sdkPlacementId;
        listener = builder.listener;
        extras = builder.extras;
    }

    /**
     * T must be the builder subclass itself, as NativeAdConfig.Builder declares, because each
     * setter returns this cast unchecked to T; any other T fails with ClassCastException where the
     * caller uses the result.
     */
    public static abstract class Builder<T,F extends BaseAdConfig> implements AdConfigBuilder<T> {
        private int adStep;
        private int adLoadMethod;
        private int adTypeId;
        private String amberAppId;
        private String amberPlacementId;
        private String sdkAppId;
        private String sdkPlacementId;
        private IAdListener listener;
        private Object extras;

        Builder() {
        }

        /**
         * Setters are final so subclasses cannot change how the shared fields are stored; each
         * returns the builder so calls can be chained.
         */
        @Override
        public final T adStep(int adStep) {
            this.adStep = adStep;
            return (T) this;
        }

        @Override
        public final T adLoadMethod(int adLoadMethod) {
            this.adLoadMethod = adLoadMethod;
            return (T) this;
        }

        @Override
        public final T adTypeId(int adTypeId) {
            this.adTypeId = adTypeId;
            return (T) this;
        }

        @Override
        public final T amberAppId(String appId) {
            this.amberAppId = appId;
            return (T) this;
        }

        @Override
        public final T amberPlacementId(String placementId) {
            this.amberPlacementId = placementId;
            return (T) this;
        }

        @Override
        public final T sdkAppId(String sdkAppId) {
            this.sdkAppId = sdkAppId;
            return (T) this;
        }

        @Override
        public final T sdkPlacementId(String sdkPlacementId) {
            this.sdkPlacementId = sdkPlacementId;
            return (T) this;
        }

        @Override
        public final T listener(IAdListener listener) {
            this.listener = listener;
            return (T) this;
        }

        @Override
        public final T extras(Object extras) {
            this.extras = extras;
            return (T) this;
        }

        public abstract F build();
    }
}
