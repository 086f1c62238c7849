// Stand-in for the Drarerex client's Impression: the parameters of an ad impression, which the stand-in does not send.
package com.drarerex.pxsdk;

public class Impression {
    public static class Builder {
        public Builder(String clientId) {
        }

        public Builder setParameter(String key, String value) {
            return this;
        }

        public Builder setIsVideo(boolean isVideo) {
            return this;
        }

        public Impression build() {
            return new Impression();
        }
    }
}
