/*
 * Runs an Alipay payment for action 100. build first checks the action and the order info.
 * PayTask.payV2 then runs on a new thread, and its result map is posted back to the UI thread.
 * onResult turns the result status into the callback's success, cancel or failure. Every path ends
 * in destroy, which clears Auth's current request.
 */
package com.synono.sdk.core.pay.base.auth.alipay;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.synono.sdk.core.pay.base.auth.base.Auth;
import com.synono.sdk.core.pay.base.auth.base.AuthCallback;
import com.synono.sdk.core.pay.base.auth.base.BaseAuthBuild;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;

import java.util.Map;

/**
 * An Alipay pay request (100): the server's order info is handed to Alipay's PayTask.
 */
public class AuthBuildForAlipay extends BaseAuthBuild {

    /**
     * Passed to payV2 as its second argument.
     */
    public boolean mIsShowLoading;
    public String mOrderInfo;

    public AuthBuildForAlipay(Context context) {
        super(context);
    }

    /**
     * Once this factory is registered through addFactoryForAlipay, each Auth.withAlipay call
     * creates a new request.
     */
    public static Auth.AuthBuildFactory getFactory() {
        return new Auth.AuthBuildFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends BaseAuthBuild> T getAuthBuild(Context context) {
                return (T) new AuthBuildForAlipay(context);
            }
        };
    }

    @Override
    public void init() {
    }

    /**
     * Overridden only to narrow the return type, so a chained call keeps access to the Alipay
     * setters.
     */
    @Override
    public AuthBuildForAlipay setAction(int action) {
        super.setAction(action);
        return this;
    }

    public AuthBuildForAlipay payIsShowLoading(boolean isShowLoading) {
        mIsShowLoading = isShowLoading;
        return this;
    }

    public AuthBuildForAlipay payOrderInfo(String orderInfo) {
        mOrderInfo = orderInfo;
        return this;
    }

    @Override
    public void build(AuthCallback callback) {
        // Stores the callback and makes this the current request before any check, so the failure
        // paths below can already use mCallback.
        super.build(callback);
        // Any action other than 100 fails with code -9993 before Alipay is called.
        if (mAction != 100) {
            mCallback.onFailed(-9993, "支付宝暂未支持的 Action");
            destroy();
            return;
        }
        if (TextUtils.isEmpty(mOrderInfo)) {
            mCallback.onFailed(-9993, "必须添加 OrderInfo, 使用 payOrderInfo(orderInfo) ");
            destroy();
            return;
        }
        // PayTask is built on the SDK's context activity, which is null until JYSDK.init or
        // onCreate has run.
        PayTask payTask = new PayTask(JYSDK.getInstance().getContextActivity());
        // payV2 waits for the payer, so it runs off the UI thread; the answer comes back to it.
        new Thread(() -> {
            Map<String, String> result = payTask.payV2(mOrderInfo, mIsShowLoading);
            Run.onUiAsync(() -> onResult(result));
        }).start();
    }

    /**
     * resultStatus: 9000 paid, 6001 cancelled by the payer, anything else failed.
     */
    private void onResult(Map<String, String> result) {
        String status = result.get("resultStatus");
        if ("9000".equals(status)) {
            // The "result" value is JSON. Its nested alipay_trade_app_pay_response object supplies
            // out_trade_no, and the whole result string is also passed to the callback.
            Map<String, String> response = JsonUtils.getKeyMap(JsonUtils.<String>getKeyMap(result.get("result")).get("alipay_trade_app_pay_response"));
            mCallback.onSuccessForPay(response.get("out_trade_no"), result.get("result"));
        } else if ("6001".equals(status)) {
            mCallback.onCancel();
        } else {
            // A numeric status becomes the failure code, so "4000" gives 4000; a missing or
            // non-numeric status gives -1. An empty memo is replaced by a fixed message.
            mCallback.onFailed(status != null && TextUtils.isDigitsOnly(status) ? Integer.parseInt(status) : -1,
                    TextUtils.isEmpty(result.get("memo")) ? "支付宝支付失败" : result.get("memo"));
        }
        destroy();
    }
}
