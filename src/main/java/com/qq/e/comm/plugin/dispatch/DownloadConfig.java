/*
 * Static readers of global download settings from GDTADManager's setting manager; crto is cached
 * once it is positive.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.NetworkType;

public class DownloadConfig {
    private static int crtoCache;

    public static int getCrto() {
        // A zero or negative value is not kept, so each call re-reads the setting (default 4)
        // until it yields a positive one.
        if (crtoCache <= 0) {
            crtoCache = GDTADManager.getInstance().getSM().getInteger("crto", 4);
        }
        return crtoCache;
    }

    public static boolean isWifiRequired(int i) {
        // 1 forces true, 2 forces false, and any other value gives true only when the current
        // network is not Wi-Fi.
        return i == 1
                || (i != 2
                && GDTADManager.getInstance().getDeviceStatus().getNetworkType() != NetworkType.WIFI);
    }

    public static boolean isDownloadConfirmWithAppInfo() {
        return GDTADManager.getInstance().getSM().getInteger("downloadConfirmWithAppInfo", 0) == 1;
    }

    public static boolean isAd12DownloadConfirmWithAppInfo() {
        return GDTADManager.getInstance().getSM().getInteger("ad12downloadConfirmWithAppInfo", 0) == 1;
    }
}
