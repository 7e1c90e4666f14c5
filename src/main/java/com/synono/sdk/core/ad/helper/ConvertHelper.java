/*
 * Divides px by the screen density: 300 px at density 3.0 gives 100 dp.
 */
package com.synono.sdk.core.ad.helper;

import android.content.Context;

public class ConvertHelper {

    public static float px2dp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
