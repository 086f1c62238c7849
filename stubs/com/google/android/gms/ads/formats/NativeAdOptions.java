// Stand-in for Google Mobile Ads' formats.NativeAdOptions: options are accepted and have no effect here.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
