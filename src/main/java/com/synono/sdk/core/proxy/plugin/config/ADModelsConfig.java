/*
 * A static registry of ad model class names, keyed by ad type and platform. Plugins call the
 * addXxxAdModel methods while they initialise, and getAdModel looks a name up later. The key is
 * the type, a slash and the platform, so "splash" and "gdt" give "splash/gdt".
 */
package com.synono.sdk.core.proxy.plugin.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The model class of each ad type of each network, by the network's platform key (e.g. "gdt");
 * the plugins register them, the wrappers create them by name.
 */
public class ADModelsConfig {

    public static final String SPLASH = "splash";
    public static final String BANNER = "banner";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_SCREEN_VIDEO = "full_screen_video";
    public static final String INTERACTION_EXPRESS = "interaction_express";
    public static final String NATIVE_EXPRESS = "native_express";
    public static final String NATIVE = "native";

    /**
     * A plain HashMap with no locking; writes and reads on different threads need ordering from
     * outside.
     */
    private static final Map<String, String> MODELS = new HashMap<>();

    /**
     * The class name registered for this ad type and platform, or null.
     */
    public static String getAdModel(String type, String platform) {
        // An unregistered pair returns null. A null platform forms the key "splash/null", which
        // matches only if it was registered the same way.
        return MODELS.get(type + "/" + platform);
    }

    private static void add(String type, String platform, String className) {
        // A second registration for the same type and platform replaces the first.
        MODELS.put(type + "/" + platform, className);
    }

    public static void addSplashAdModel(String platform, String className) {
        add(SPLASH, platform, className);
    }

    public static void addBannerAdModel(String platform, String className) {
        add(BANNER, platform, className);
    }

    public static void addRewardVideoAdModel(String platform, String className) {
        add(REWARD_VIDEO, platform, className);
    }

    public static void addFullScreenVideoAdModel(String platform, String className) {
        add(FULL_SCREEN_VIDEO, platform, className);
    }

    public static void addInteractionExpressAdModel(String platform, String className) {
        add(INTERACTION_EXPRESS, platform, className);
    }

    public static void addNativeExpressAdModel(String platform, String className) {
        add(NATIVE_EXPRESS, platform, className);
    }

    public static void addNativeAdModel(String platform, String className) {
        add(NATIVE, platform, className);
    }
}
