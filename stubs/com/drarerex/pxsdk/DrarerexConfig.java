// Stand-in for the Drarerex client's DrarerexConfig: built from credentials and a block threshold, which the stand-in does not use.
package com.drarerex.pxsdk;

public class DrarerexConfig {
    public static class Builder {
        public Builder(String username, String password) {
        }

        public Builder setThreshold(double threshold) {
            return this;
        }

        public DrarerexConfig build() {
            return new DrarerexConfig();
        }
    }
}
