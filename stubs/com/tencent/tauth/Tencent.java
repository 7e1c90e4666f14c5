package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * STAND-IN for the QQ open SDK (not served here). It answers as a device without the QQ app
 * does: login and shares report an error. The answer the QQ app would send back through the
 * Activity's onActivityResult can be handed to onActivityResultData; it then reaches the listener
 * as the QQ app's result (its "key_response" extra as JSON, or a cancel).
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String KEY_RESPONSE = "key_response";

    private final Context mContext;

    private Tencent(Context context) {
        mContext = context;
    }

    /**
     * The appId is ignored in this stub, unlike the QQ SDK, which uses it to name the app to QQ.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /**
     * The scope is ignored in this stub, unlike the QQ SDK, which asks QQ for those permissions.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        start(activity, REQUEST_LOGIN, null, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QZONE_SHARE, params, listener);
    }

    private void start(Activity activity, int requestCode, Bundle params, IUiListener listener) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (intent == null || activity == null) {
            listener.onError(new UiError(-6, "未安装QQ", null));
            return;
        }
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the QQ app's answer to the listener; false when the request code is not the SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode == Activity.RESULT_CANCELED || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "QQ返回数据错误", response));
        }
        return true;
    }
}
