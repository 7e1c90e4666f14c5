/*
 * Places a payment pre-order with the server and reports the result to a listener. createPayOrder
 * reads app, user, role and ad-tracking values from the BISysHelper app-info map and merges them
 * with the PayOrderData fields into one form. It signs the form with an MD5 hash and posts it
 * through BaseHttp. The HTTP callback decides between success and failure, calls the listener when
 * one is given, and sends a pay log through BISysHelper. Nothing is kept between calls, and every
 * value is read from the helpers at call time.
 */
package com.synono.sdk.core.pay.base.auth.base;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.BISysHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PayForThird {

    /**
     * These are the payType values; createPayOrder sends the chosen one as the "type" field and
     * passes it to every pay log.
     */
    public static final int PayType_Of_WX = 1;          //微信支付
    public static final int PayType_Of_Alipay = 2;      //支付宝支付
    public static final int PayType_Of_WEB_Alipay = 6;  //WEB支付宝支付
    public static final int PayType_Of_WEB_WX = 7;      //WEB微信支付

    /**
     * 创建支付订单
     */
    public static void createPayOrder(int payType, PayOrderData payOrder, CreatePayOrderListener listener) {

        // Each lookup is cast to String, so a non-String value stored under one of these keys
        // throws ClassCastException here.
        String pid = (String) BISysHelper.getInstance().getBIAppInfo().get("pid");
        String uuid = (String) BISysHelper.getInstance().getBIAppInfo().get("uuid");
        String uuid_create_time = (String) BISysHelper.getInstance().getBIAppInfo().get("create_time");

        //检查数据是否合法
        if (payOrder == null) {
            // A null order ends the call before any request is made: the listener gets -1 and no
            // pay log is sent.
            LogUtils.e("支付实体不能为null，请检查！");
            if (listener != null) {
                listener.onFailure(-1, "支付实体不能为null");
            }
            return;
        } else {
            LogUtils.d("支付下单：" + payOrder.toString());
        }

        String user_id = (String) BISysHelper.getInstance().getBIAppInfo().get("user_id");
        String user_name = (String) BISysHelper.getInstance().getBIAppInfo().get("user_name");
        String user_level = (String) BISysHelper.getInstance().getBIAppInfo().get("user_level");
        String user_create_time = (String) BISysHelper.getInstance().getBIAppInfo().get("user_create_time");

        String server_id = (String) BISysHelper.getInstance().getBIAppInfo().get("server_id");
        String server_name = (String) BISysHelper.getInstance().getBIAppInfo().get("server_name");
        String role_id = (String) BISysHelper.getInstance().getBIAppInfo().get("role_id");
        String role_name = (String) BISysHelper.getInstance().getBIAppInfo().get("role_name");
        String role_level = (String) BISysHelper.getInstance().getBIAppInfo().get("role_level");
        String role_create_time = (String) BISysHelper.getInstance().getBIAppInfo().get("role_create_time");
        String vip_level = (String) BISysHelper.getInstance().getBIAppInfo().get("vip_level");


        // The form is a raw Map, and keys missing from the app-info map are put in as null values
        // rather than skipped.
        Map parameters = new HashMap<>();
        parameters.put("uid", user_id);
        parameters.put("uuid", uuid);
        parameters.put("cp_order_no", payOrder.getOrderId());
        parameters.put("amount", BigDecimal.valueOf(payOrder.getPrice()).toString());
        parameters.put("extra", payOrder.getExtra());
        parameters.put("type", String.valueOf(payType));
        parameters.put("body", payOrder.getProductName());
        parameters.put("uuid_create_time", uuid_create_time);
        parameters.put("notify_url", payOrder.getNotify_url());
        parameters.put("package_name", BISysHelper.getInstance().getBIAppInfo().get("package_name"));
        parameters.put("channel_code", BISysHelper.getInstance().getBIAppInfo().get("channel_code"));
        parameters.put("system", BISysHelper.getInstance().getBIAppInfo().get("system"));

        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        // Age falls back to 0 when UserHelper has no current user, so this field is always
        // present.
        parameters.put("user_age", String.valueOf(userInfo != null ? userInfo.getAge() : 0));
        parameters.put("user_id", user_id);
        parameters.put("user_name", user_name);
        parameters.put("user_level", user_level);
        parameters.put("user_create_time", user_create_time);
        parameters.put("server_id", server_id);
        parameters.put("server_name", server_name);
        parameters.put("role_id", role_id);
        parameters.put("role_name", role_name);
        parameters.put("role_level", role_level);
        parameters.put("role_create_time", role_create_time);
        parameters.put("vip_level", vip_level);
        parameters.put("adx_aid", BISysHelper.getInstance().getBIAppInfo().get("adx_aid"));
        parameters.put("adx_cid", BISysHelper.getInstance().getBIAppInfo().get("adx_cid"));
        parameters.put("adx_ad_pos", BISysHelper.getInstance().getBIAppInfo().get("adx_ad_pos"));
        parameters.put("adx_campaign_id", BISysHelper.getInstance().getBIAppInfo().get("adx_campaign_id"));
        parameters.put("adx_user_unique_id", BISysHelper.getInstance().getBIAppInfo().get("adx_user_unique_id"));

        // The signature joins pid, the key text, time and user_id with no separators, and time is
        // also sent as its own field. Example: pid "p1", time 12345 and user_id "u9" hash "p1" +
        // key + "12345" + "u9". A null pid or user_id is joined as the text "null".
        long time = TimeUtils.getTimeStamp();
        String sign = MD5Utils.getMD5Str(pid + "YOUR_PURCHASE_SIGN_KEY" + time + user_id);

        parameters.put("pid", pid);
        parameters.put("time", String.valueOf(time));
        parameters.put("sign", sign);

        String orderUrl = "https://common-currency-api.game.example/api/v1/purchase/pre_orders";

        BaseHttp.post(orderUrl, parameters, null, new BaseHttp.DataCallBack() {
            @Override
            public void requestFailure(int code, String msg) {
                LogUtils.e("支付订单创建失败：code：" + code + " | msg：" + msg);
                if (listener != null) {
                    listener.onFailure(-1, msg);
                }
                BISysHelper.getInstance().sendPayLog(payType, payOrder.getOrderId(), payOrder.getProductName(), payOrder.getPrice(),
                        1, 2002, msg);
            }

            @Override
            public void requestNoConnect(String code, String type, String msg) {
                LogUtils.e("支付订单创建:网络错误");
                if (listener != null) {
                    listener.onFailure(-1, "网络错误");
                }
                BISysHelper.getInstance().sendPayLog(payType, payOrder.getOrderId(), payOrder.getProductName(), payOrder.getPrice(),
                        1, 2002, type);
            }

            @Override
            public void requestSuccess(String json) {
                // code stays -1 when "code" is missing or not an integer, because parseInt throws
                // and the exception is only printed.
                Map<String, String> jsonMap = JsonUtils.getKeyMap(json);
                int code = -1;
                try {
                    code = Integer.parseInt(jsonMap.get("code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //检查数据是否正常
                Map<String, String> dataMap = JsonUtils.getKeyMap(jsonMap.get("data"));
                // Success needs both code 0 and a non-empty "data" map. A code 0 whose data parses
                // to an empty map still takes the failure branch and passes 0 to onFailure.
                if (code == 0 && !dataMap.isEmpty()) {
                    //下单成功
                    LogUtils.d("支付订单创建成功");
                    if (listener != null) {
                        listener.onSuccess(json);
                    }
                    BISysHelper.getInstance().sendPayLog(payType, payOrder.getOrderId(), payOrder.getProductName(), payOrder.getPrice(),
                            1, 2001, "");
                } else {
                    //下单失败
                    LogUtils.e("支付订单创建失败: " + json);
                    // Uses a default text when the response has no "msg", while the failure pay
                    // log stores the whole response body.
                    String msg = "支付订单创建失败";
                    try {
                        if (jsonMap.get("msg") != null) {
                            msg = jsonMap.get("msg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onFailure(code, msg);
                    }
                    BISysHelper.getInstance().sendPayLog(payType, payOrder.getOrderId(), payOrder.getProductName(), payOrder.getPrice(),
                            1, 2002, json);
                }
            }
        });
    }

    /**
     * onSuccess receives the whole raw response JSON, not only its data part. onFailure receives
     * -1 for a null order, transport errors or an unparsable code, and the server's code
     * otherwise.
     */
    public interface CreatePayOrderListener {
        void onSuccess(String message);

        void onFailure(int code, String errMsg);
    }

}
