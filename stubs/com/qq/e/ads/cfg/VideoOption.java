package com.qq.e.ads.cfg;

/**
 * STAND-IN for the GDT ad SDK's video options; the placeholder ads are images, so none applies.
 */
public class VideoOption {

    public static class Builder {

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
