/*
 * Reads the width in px from the given Context's resources rather than the system's.
 */
package com.synono.sdk.core.ad.helper;

import android.content.Context;

public class ScreenHelper {

    /**
     * The screen's width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
