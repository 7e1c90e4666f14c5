package com.kwad.sdk.api;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's start settings: only the app id matters to the stand-in;
 * the other settings are taken and not used.
 */
public class SdkConfig {

    final String mAppId;

    private SdkConfig(String appId) {
        mAppId = appId;
    }

    public static class Builder {

        private String mAppId;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(mAppId);
        }
    }
}
