/*
 * A plain value object; ADBaseWrapper keys its models by platform and adId, so two configs equal
 * in those share one model, and width and height get their fallbacks only in the getters.
 */
package com.synono.sdk.core.ad.data;

import android.content.res.Resources;

/**
 * One ad position of one network, as the models read it and hand it back in every callback.
 * Made by ADConfigWrapper.
 */
public class ADConfig {

    /**
     * The network's key in ADModelsConfig, e.g. "gdt".
     */
    public String platform;
    /**
     * The network's app id, from the SDK's config file.
     */
    public String appId;
    /**
     * The network's position id.
     */
    public String adId;
    /**
     * The game's name for the place the ad shows in.
     */
    public String sceneId;

    public int width;
    public int height;

    /**
     * The width in px; the screen's width when the game gave none.
     */
    public int getADWidth() {
        // Reads the system display metrics, so no Context is needed; a width of 0 or less on a
        // 1080 px wide screen gives 1080.
        return width > 0 ? width : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The height in px; 0 when the game gave none (the ad's own height).
     */
    public int getADHeight() {
        return height;
    }

    @Override
    public String toString() {
        return platform + "/" + adId + "/" + sceneId;
    }
}
