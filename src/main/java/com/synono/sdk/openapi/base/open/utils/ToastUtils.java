/*
 * Shows short toasts while ignoring calls that have nothing to show or nowhere to show it.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * A short toast; a null context or empty text shows nothing.
     */
    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            // The application context is used when available so the toast does not keep a
            // reference to an Activity.
            Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
