/*
 * Wraps one TTFeedAd and answers each ADMetaData getter by reading it at call time, keeping no
 * copies of its values; getData hands back that same TTFeedAd for callers that need the network's
 * own API.
 */
package com.synono.sdk.core.ad.tt;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.synono.sdk.core.ad.data.ADMetaData;

import java.util.List;

/**
 * The content of a Pangle feed ad: its title, description, first image, icon (the logo) and the
 * video view of a video ad.
 */
public class ADMetaDataOfTT extends ADMetaData {

    public TTFeedAd ttFeedAd;

    /**
     * ttFeedAd must be non-null: the getters call it unchecked.
     */
    public ADMetaDataOfTT(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    @Override
    public String getTitle() {
        return ttFeedAd.getTitle();
    }

    @Override
    public String getSubTitle() {
        return ttFeedAd.getDescription();
    }

    @Override
    public String getImgUrl() {
        List<TTImage> images = ttFeedAd.getImageList();
        // A null or empty image list gives null, else the first image's URL; further images are
        // ignored.
        return images == null || images.isEmpty() ? null : images.get(0).getImageUrl();
    }

    @Override
    public String getLogoUrl() {
        // A missing icon gives null.
        return ttFeedAd.getIcon() == null ? null : ttFeedAd.getIcon().getImageUrl();
    }

    @Override
    public View getAdView() {
        return ttFeedAd.getAdView();
    }

    @Override
    public Object getData() {
        return ttFeedAd;
    }

    /**
     * Empty: nothing hands the shown views over, and ADNativeListener hears no show or click.
     */
    @Override
    public void handleView(ViewGroup viewGroup) {
    }

    @Override
    public void handleClick(ViewGroup clickView) {
    }
}
