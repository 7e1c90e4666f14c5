/*
 * Reads the host app's label from its ApplicationInfo through the PackageManager and returns it as
 * a String.
 */
package com.synono.sdk.core.ad.helper;

import android.content.Context;

public class AppHelper {

    /**
     * The host app's label.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
