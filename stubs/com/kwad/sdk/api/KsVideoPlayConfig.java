package com.kwad.sdk.api;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's video play settings: the placeholder plays full screen
 * either way, so the orientation is taken and not used.
 */
public class KsVideoPlayConfig {

    public static class Builder {

        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
