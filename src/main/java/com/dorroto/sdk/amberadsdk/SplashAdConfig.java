/*
 * Splash ad config that adds splash parameters to the shared settings; its builder stores them
 * through splashParam, chainable with the base setters, and params stays null when that setter is
 * never called.
 */
package com.dorroto.sdk.amberadsdk;

import com.dorroto.sdk.amberadsdk.splash.base.SplashParams;

public class SplashAdConfig extends BaseAdConfig {
    public final SplashParams params;

    private SplashAdConfig(Builder builder) {
        super(builder);
        params = builder.params;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends BaseAdConfig.Builder<Builder,SplashAdConfig> {
        private SplashParams params;

        public Builder splashParam(SplashParams param) {
            this.params = param;
            return this;
        }

        @Override
        public SplashAdConfig build() {
            return new SplashAdConfig(this);
        }
    }
}
