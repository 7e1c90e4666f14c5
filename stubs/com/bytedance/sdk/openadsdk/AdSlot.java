package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the Pangle (TT) ad SDK's ad request: the stand-in reads the position (code) id;
 * every ad is one placeholder, so the sizes, count and orientation are taken and not used.
 */
public class AdSlot {

    final String mCodeId;

    private AdSlot(String codeId) {
        mCodeId = codeId;
    }

    public static class Builder {

        private String mCodeId;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(mCodeId);
        }
    }
}
