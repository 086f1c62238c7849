// Stand-in for Audience Network's AudienceNetworkAds (5.x): initialize() reports success through the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        /**
         * Unlike the real SDK, this stub sets nothing up and always reports success on the main
         * looper, and only when a listener was set.
         */
        public void initialize() {
            if (initListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> initListener.onInitialized(new InitResult(true, "Initialized")));
            }
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final boolean success;
        private final String message;

        public InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
