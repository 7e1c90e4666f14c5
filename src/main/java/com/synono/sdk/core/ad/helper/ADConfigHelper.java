/*
 * A lazily made singleton that turns a platform key into an app id by reading SDKConfigHelper; it
 * keeps no values itself, so each call reads the config again.
 */
package com.synono.sdk.core.ad.helper;

import android.content.Context;

import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;

/**
 * The ad networks' app ids, from the "game" entry of the SDK's config file: key
 * "&lt;platform&gt;_appid", e.g. "gdt_appid".
 */
public class ADConfigHelper {

    public volatile static ADConfigHelper helper;

    public static ADConfigHelper getInstance() {
        // Double-checked locking: the volatile field lets a second thread see only a fully built
        // instance.
        if (helper == null) {
            synchronized (ADConfigHelper.class) {
                if (helper == null) {
                    helper = new ADConfigHelper();
                }
            }
        }
        return helper;
    }

    /**
     * The app id of the network with this platform key; "" when the config has none.
     */
    public String getAppId(String platform) {
        // Platform "tt" reads the key "tt_appid".
        String appId = SDKConfigHelper.getInstance().getSDKConfigValue(platform + "_appid");
        return appId == null ? "" : appId;
    }

    public String getGDTAppId(Context context) {
        return getAppId("gdt");
    }
}
