package com.qq.e.comm.plugin.model;

import com.qq.e.ads.cfg.VideoOption;

/**
 * STAND-IN for the GDT SDK's splash ad data: the creative's image URL, and whether it is a video
 * (creative type 1). It carries no video options, report URL or video widget.
 */
public class PreloadAdInfo {

    private final String mImageUrl;
    private final boolean mVideo;

    public PreloadAdInfo(String imageUrl, boolean video) {
        mImageUrl = imageUrl;
        mVideo = video;
    }

    public VideoOption getVideoOption() {
        return null;
    }

    public boolean isCropScale() {
        return true;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getCreativeType() {
        return mVideo ? 1 : 0;
    }

    public boolean isVideoEnabled() {
        return mVideo;
    }

    public String getVideoReport() {
        return null;
    }

    public String getVideoWidgetUrl() {
        return null;
    }
}
