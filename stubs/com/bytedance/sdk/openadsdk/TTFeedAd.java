package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.List;

/**
 * STAND-IN for the Pangle (TT) ad SDK's feed (self-rendered) ad: its content, which the host draws
 * itself (StandInAdNative makes it).
 */
public interface TTFeedAd {

    String getTitle();

    String getDescription();

    TTImage getIcon();

    List<TTImage> getImageList();

    /**
     * The video view of a video ad; null for an image ad.
     */
    View getAdView();
}
