package com.qq.e.comm.plugin.util;

import android.content.Context;

/**
 * STAND-IN for the GDT SDK's screen size helper.
 */
public class ScreenUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
