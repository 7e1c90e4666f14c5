/*
 * Builds the ADConfig that names one ad position for the ad wrappers, copying every field from the
 * arguments except the app id, which it looks up for the platform.
 */
package com.synono.sdk.core.ad.wrapper;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.helper.ADConfigHelper;

/**
 * Makes the config of an ad position for the other wrappers.
 */
public class ADConfigWrapper {

    /**
     * The network's app id comes from the SDK's config file; the rest is the game's. Sizes are in
     * px, 0 for the default (the screen's width, the ad's own height).
     */
    public ADConfig createADConfig(String platform, String adId, String sceneId, int width, int height) {
        ADConfig config = new ADConfig();
        config.platform = platform;
        // The app id is read from ADConfigHelper's singleton when the config is built and copied
        // into it, so a later change in that helper does not reach configs already made.
        config.appId = ADConfigHelper.getInstance().getAppId(platform);
        config.adId = adId;
        config.sceneId = sceneId;
        config.width = width;
        config.height = height;
        return config;
    }
}
