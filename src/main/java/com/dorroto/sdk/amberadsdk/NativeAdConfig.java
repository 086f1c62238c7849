/*
 * Native ad config that adds a view binder to the shared settings; its builder binds T to itself,
 * so the base setters and viewBinder chain in any order, and viewBinder stays null if never set.
 */
package com.dorroto.sdk.amberadsdk;

import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

public class NativeAdConfig extends BaseAdConfig {
    public final AmberViewBinder viewBinder;

    private NativeAdConfig(Builder builder) {
        super(builder);
        viewBinder = builder.viewBinder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends BaseAdConfig.Builder<Builder,NativeAdConfig> {
        private AmberViewBinder viewBinder;

        public Builder viewBinder(AmberViewBinder viewBinder) {
            this.viewBinder = viewBinder;
            return this;
        }

        @Override
        public NativeAdConfig build() {
            return new NativeAdConfig(this);
        }
    }
}
