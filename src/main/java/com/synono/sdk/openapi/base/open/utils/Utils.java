/*
 * Holds unrelated helpers: a blocking HTTP GET built on BaseHttp, checks for whether certain apps
 * are installed, a QQ chat deep link, and bitmap-to-PNG conversion. They share no state; each
 * stands alone.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.synono.sdk.openapi.base.open.http.BaseHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class Utils {

    /**
     * An HTTP GET through the server setting; gives the answer's body. Blocks: call it off the UI
     * thread.
     */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = BaseHttp.open("GET", url, null, null, BaseHttp.TIME_OUT);
        try {
            // The body is read before the status is checked, so an error status can carry the
            // server's body in its message.
            String body = BaseHttp.send(connection, null);
            // Any status other than 200, including other 2xx codes, is treated as a failure and
            // thrown.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + body);
            }
            return body;
        } finally {
            // Disconnect runs on both the success and the failure path, so the connection is never
            // left open.
            connection.disconnect();
        }
    }

    public static boolean isWXClientAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayClientAvilible(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // A missing package throws NameNotFoundException, which means not installed; on newer
            // Android versions the answer also depends on which packages this app is allowed to
            // see.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a QQ chat with the number; false when no installed app can take it.
     */
    public static boolean joinQQ(Activity activity, String qq) {
        if (activity == null) {
            return false;
        }
        // The number is put into the URI as given, without encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // Checking for a handler first avoids the exception startActivity throws when nothing can
        // open the link.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.e("joinQQ: " + e.getMessage());
            return false;
        }
    }

    /**
     * The bitmap as PNG bytes; recycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            // Recycling happens after compression, so the bytes are already written; with recycle
            // true the caller must not use the bitmap again.
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
