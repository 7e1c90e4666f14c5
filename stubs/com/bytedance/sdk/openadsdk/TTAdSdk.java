package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the Pangle (TT) ad SDK's start. Pangle app ids are numeric: init with one starts the
 * SDK and reports success; any other id fails (4000) and leaves the SDK unstarted, so that every
 * ad request then answers with that error.
 */
public class TTAdSdk {

    static final int INIT_ERROR = 4000;

    private static volatile boolean sStarted;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // A digit check alone decides the start in this stub; the real SDK has its service check
        // the id, so any numeric id starts here.
        boolean started = config.mAppId != null && config.mAppId.matches("\\d+");
        sStarted = started;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                callback.success();
            } else {
                callback.fail(INIT_ERROR, "appId无效：" + config.mAppId);
            }
        });
    }

    static boolean isStarted() {
        return sStarted;
    }

    public static TTAdManager getAdManager() {
        return StandInAdNative::new;
    }
}
