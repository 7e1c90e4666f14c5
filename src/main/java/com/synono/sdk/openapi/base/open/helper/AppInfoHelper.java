/*
 * Holds one lazily created AppInfo for the whole process, behind a singleton.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.model.AppInfo;

public class AppInfoHelper {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built helper to
     * other threads. The second null check inside the lock stops two threads from creating two
     * helpers.
     */
    public volatile static AppInfoHelper helper;

    private AppInfo mAppInfo;

    public static AppInfoHelper getInstance() {
        if (helper == null) {
            synchronized (AppInfoHelper.class) {
                if (helper == null) {
                    helper = new AppInfoHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Built once from the config's "game" entry; never null (an empty config gives every switch
     * off).
     */
    public synchronized AppInfo getAppInfo() {
        if (mAppInfo == null) {
            // getAppInfo is synchronized, so concurrent first calls still build just one AppInfo.
            mAppInfo = new AppInfo(SDKConfigHelper.getInstance().sdkConfigMap);
        }
        return mAppInfo;
    }
}
