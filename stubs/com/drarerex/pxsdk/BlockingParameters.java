// Stand-in for the Drarerex client's BlockingParameters: the device and user agent of a block check, which the stand-in does not use.
package com.drarerex.pxsdk;

public class BlockingParameters {
    public static class Builder {
        public Builder setDeviceId(String deviceId) {
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            return this;
        }

        public BlockingParameters build() {
            return new BlockingParameters();
        }
    }
}
