package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Alipay SDK's PayTask (not served here). Billing: every payment is answered as
 * cancelled by the payer ("6001"), unless a test's own call to answerNextPaid() has made the next
 * one paid; that answer ("9000") carries the order's out_trade_no and total_amount from the
 * biz_content of the order info.
 */
public class PayTask {

    private static volatile boolean sNextPaid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payV2 call answers paid.
     */
    public static void answerNextPaid() {
        sNextPaid = true;
    }

    /**
     * Unlike the real payV2, which blocks while the payer goes through Alipay, this returns at
     * once with an answer made here and never contacts Alipay.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!sNextPaid) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            return result;
        }
        sNextPaid = false;
        try {
            JSONObject order = new JSONObject(Uri.parse("?" + orderInfo).getQueryParameter("biz_content"));
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", order.getString("out_trade_no"))
                    .put("total_amount", order.getString("total_amount"));
            result.put("resultStatus", "9000");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (Exception e) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息有误");
        }
        return result;
    }
}
