/*
 * Reads the app context kept at start and this app's own package info. Both version getters go
 * through one lookup that returns null on a null context or a failed lookup, and each getter turns
 * that null into a fixed default.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.synono.sdk.openapi.union.ContextInitializer;

public class AppUtils {

    /**
     * The context kept when the Application started.
     */
    public static Context getContext() {
        return ContextInitializer.getContext();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing context or failed lookup gives 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The manifest may omit versionName, so a null name gives "" just as a failed lookup does.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 asks for the basic package info only, which is enough for the two version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("package info: " + e.getMessage());
            return null;
        }
    }
}
