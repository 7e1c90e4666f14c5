package com.kwad.sdk.api;

import android.content.Context;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's start. Kuaishou app ids are numeric: init with one starts
 * the SDK; any other id leaves it unstarted, and until a start the SDK has no load manager (null).
 */
public class KsAdSDK {

    private static final KsLoadManager LOAD_MANAGER = new StandInLoadManager();
    private static volatile boolean sStarted;

    public static boolean init(Context context, SdkConfig config) {
        sStarted = config.mAppId != null && config.mAppId.matches("\\d+");
        return sStarted;
    }

    public static KsLoadManager getLoadManager() {
        return sStarted ? LOAD_MANAGER : null;
    }
}
