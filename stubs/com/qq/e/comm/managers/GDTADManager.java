package com.qq.e.comm.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qq.e.comm.managers.status.NetworkType;

/**
 * STAND-IN for the GDT SDK's manager: the app context (from GDTAdSdk.init), the settings (none come
 * from a server here, so each answers its default) and the device's network; it serves the dispatch
 * code, whose bodies are hidden, so it does not run here.
 */
public class GDTADManager {

    private static volatile GDTADManager sInstance;

    Context mAppContext;

    public static GDTADManager getInstance() {
        if (sInstance == null) {
            synchronized (GDTADManager.class) {
                if (sInstance == null) {
                    sInstance = new GDTADManager();
                }
            }
        }
        return sInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Settings getSM() {
        return new Settings();
    }

    public DeviceStatus getDeviceStatus() {
        return new DeviceStatus();
    }

    public static class Settings {

        public int getInteger(String key, int defValue) {
            return defValue;
        }

        public int getIntegerForPlacement(String key, String posId, int defValue) {
            return defValue;
        }
    }

    public class DeviceStatus {

        public NetworkType getNetworkType() {
            ConnectivityManager cm = mAppContext == null ? null
                    : (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null) {
                return NetworkType.UNKNOWN;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
        }
    }
}
