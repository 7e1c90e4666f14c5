package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the Pangle (TT) ad SDK's image of a feed ad.
 */
public class TTImage {

    private final String mImageUrl;

    public TTImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
