/*
 * Extends the shared ad config with a banner size, using a builder that inherits the common
 * setters and adds bannerSize.
 */
package com.dorroto.sdk.amberadsdk;

/**
 * Banner ad settings plus the banner size (1001: 50 dp, adaptive on AdMob; 1003: 300x250).
 */
public class BannerAdConfig extends BaseAdConfig {
    public final int bannerSize;

    private BannerAdConfig(Builder builder) {
        super(builder);
        bannerSize = builder.bannerSize;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends BaseAdConfig.Builder<Builder, BannerAdConfig> {
        /**
         * Stays 0 when bannerSize is never called, which is neither of the sizes 1001 or 1003.
         */
        private int bannerSize;

        public Builder bannerSize(int bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @Override
        public BannerAdConfig build() {
            return new BannerAdConfig(this);
        }
    }
}
