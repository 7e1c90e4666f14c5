package com.kwad.sdk.api;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's ad request: the position id.
 */
public class KsScene {

    final long mPosId;

    private KsScene(long posId) {
        mPosId = posId;
    }

    public static class Builder {

        private final long mPosId;

        public Builder(long posId) {
            mPosId = posId;
        }

        public KsScene build() {
            return new KsScene(mPosId);
        }
    }
}
