/*
 * Launches WeChat mini-programs and runs Alipay or WeChat payments through the Auth builders,
 * turning Auth callbacks into OpenMiniProgramListener or PayListener calls. Each payment entry
 * point first builds a PayInfo from the caller's order data and asks PayForThird to create an
 * order on the server. It then parses the "data" object of the JSON reply into an order entity and
 * hands that entity to a lower-level overload, which opens the payment app. Listeners get back the
 * same PayInfo that was built at the start, and the class keeps no state apart from its shared
 * instance.
 */
package com.synono.sdk.core.pay.base.auth;

import android.content.Context;

import com.synono.sdk.core.pay.base.auth.base.Auth;
import com.synono.sdk.core.pay.base.auth.base.AuthCallback;
import com.synono.sdk.core.pay.base.auth.base.PayForThird;
import com.synono.sdk.core.pay.base.auth.entity.AlipayOrderEntity;
import com.synono.sdk.core.pay.base.auth.entity.WXPayOrderEntity;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.Map;

public class AuthProxy {

    /**
     * Created when the class loads, so getInstance needs no locking; the field is public and not
     * final, so assigning it changes what getInstance returns.
     */
    public static volatile AuthProxy authProxy = new AuthProxy();

    public static AuthProxy getInstance() {
        return authProxy;
    }

    /*打开微信小程序*/
    public void openWXMiniProgram(Context context, String miniId, String miniPath, OpenMiniProgramListener listener) {
        LogUtils.d("打开微信小程序");
        // Action code 137 is sent along with the mini-program id and path, and the callback below
        // passes the outcome to the listener.
        Auth.withWX(context)
                .setAction(137)
                .openMiniProgramId(miniId)
                .openMiniProgramPath(miniPath)
                .build(new AuthCallback() {

                    @Override
                    public void onSuccessForOpenMiniProgram(WXLaunchMiniProgram.Resp resp) {
                        // extMsg is the extra data the mini-program sends back to the app; it is
                        // passed to the listener unchanged.
                        String extraStr = resp.extMsg;
                        LogUtils.d("打开微信小程序成功：extraData：" + extraStr);
                        // The listener may be null; in that case the outcome is only logged.
                        if (listener != null)
                            listener.onSuccess(extraStr);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e("打开微信小程序失败：code：" + code + "  msg：" + msg);
                        if (listener != null)
                            listener.onFailure(code, msg);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("取消打开微信小程序");
                        if (listener != null)
                            listener.onCancel();
                    }

                    // Left empty, so the listener only ever hears success, failure or cancel.
                    @Override
                    public void onFinish() {
                    }
                });
    }

    /*支付宝支付*/
    public void payByAlipay(Context context, PayOrderData payOrderData, PayListener payListener) {
        LogUtils.d("支付宝支付");

        // Fallback PayInfo with only pay type 2, used when payOrderData is null, so a failure
        // callback still gets a non-null PayInfo tagged as Alipay.
        PayInfo tempPayInfo = PayInfo.Builder
                .create()
                .setPayType(2)
                .build();
        // When order data is present, its id, price, product, extra and notify URL are copied in,
        // and this PayInfo is reported on every outcome of the flow.
        PayInfo finalPayInfo = payOrderData != null ? PayInfo.Builder
                .create()
                .setPayType(2)
                .setOrderId(payOrderData.getOrderId())
                .setPrice(payOrderData.getPrice())
                .setProductId(payOrderData.getProductId())
                .setProductName(payOrderData.getProductName())
                .setExtra(payOrderData.getExtra())
                .setNotify_url(payOrderData.getNotify_url())
                .build() : tempPayInfo;

        // The server order is created first; the Alipay client is only opened after this call
        // succeeds.
        PayForThird.createPayOrder(PayForThird.PayType_Of_Alipay, payOrderData, new PayForThird.CreatePayOrderListener() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d("【支付宝】创建支付订单成功：" + data);

                // The reply is parsed in two steps, first the top level and then its "data"
                // string; for example {"data":{"orderInfo":"x"}} gives orderInfo "x".
                Map<String, String> payMap = JsonUtils.getKeyMap(data);

                Map<String, String> orderDataMap = JsonUtils.getKeyMap(payMap.get("data"));

                String orderInfo = orderDataMap.get("orderInfo");

                AlipayOrderEntity alipayOrderEntity = new AlipayOrderEntity();
                alipayOrderEntity.setOrderInfo(orderInfo);

                // Passes finalPayInfo to the overload that opens Alipay, so the final callback
                // reports the same order that was requested.
                payByAlipay(context, payOrderData.getOrderId(), payOrderData.getProductName(), payOrderData.getPrice(), finalPayInfo, alipayOrderEntity, payListener);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e("【支付宝】创建支付订单失败：code：" + code + " | msg：" + message);
                // If order creation fails, the listener is told with the same PayInfo and no
                // payment app is opened.
                if (payListener != null)
                    payListener.onPayFailure(finalPayInfo, code, message);
            }
        });
    }

    /*微信支付*/
    public void payByWX(Context context, PayOrderData payOrderData, PayListener payListener) {
        LogUtils.d("微信支付");

        // Same fallback as the Alipay path, but with pay type 1 to mark WeChat.
        PayInfo tempPayInfo = PayInfo.Builder
                .create()
                .setPayType(1)
                .build();
        PayInfo finalPayInfo = payOrderData != null ? PayInfo.Builder
                .create()
                .setPayType(1)
                .setOrderId(payOrderData.getOrderId())
                .setPrice(payOrderData.getPrice())
                .setProductId(payOrderData.getProductId())
                .setProductName(payOrderData.getProductName())
                .setExtra(payOrderData.getExtra())
                .setNotify_url(payOrderData.getNotify_url())
                .build() : tempPayInfo;

        PayForThird.createPayOrder(PayForThird.PayType_Of_WX, payOrderData, new PayForThird.CreatePayOrderListener() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d("【微信】创建支付订单成功：" + data);

                Map<String, String> payMap = JsonUtils.getKeyMap(data);

                // Each field is read by the server's key name; the key "package" is stored as
                // packageValue because package is a reserved word in Java.
                Map<String, String> orderDataMap = JsonUtils.getKeyMap(payMap.get("data"));
                String partnerid = orderDataMap.get("partnerid");
                String prepayid = orderDataMap.get("prepayid");
                String noncestr = orderDataMap.get("noncestr");
                String timestamp = orderDataMap.get("timestamp");
                String serverPackage = orderDataMap.get("package");
                String sign = orderDataMap.get("sign");

                WXPayOrderEntity wxPayOrderEntity = new WXPayOrderEntity();
                wxPayOrderEntity.setPartnerId(partnerid);
                wxPayOrderEntity.setPrepayId(prepayid);
                wxPayOrderEntity.setNonceStr(noncestr);
                wxPayOrderEntity.setTimeStamp(timestamp);
                wxPayOrderEntity.setPackageValue(serverPackage);
                wxPayOrderEntity.setSign(sign);

                // Opens WeChat Pay through the lower-level overload, again passing finalPayInfo so
                // every listener call describes this order.
                payByWX(context, payOrderData.getOrderId(), payOrderData.getProductName(), payOrderData.getPrice(), finalPayInfo, wxPayOrderEntity, payListener);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e("【微信】创建支付订单失败：code：" + code + " | msg：" + message);
                if (payListener != null)
                    payListener.onPayFailure(finalPayInfo, code, message);
            }
        });
    }

    /**
     * Can also be called directly by a caller that already has an order entity; the payInfo passed
     * in is handed unchanged to whichever listener method fires.
     */
    public void payByAlipay(Context context, String outTradeNo, String productName, double price, PayInfo payInfo, AlipayOrderEntity alipayOrderEntity, PayListener payListener) {
        LogUtils.d("支付宝支付");

        // A null entity is reported as failure code -1 before any payment client is touched.
        if (alipayOrderEntity == null) {
            LogUtils.e("支付实体不能为null，请检查！");
            if (payListener != null)
                payListener.onPayFailure(payInfo, -1, "支付实体不能为null");
            return;
        }

        // Action 100 is sent with the loading indicator turned on, and the server's orderInfo
        // string is passed through unchanged.
        Auth.withAlipay(context)
                .setAction(100)
                .payIsShowLoading(true)
                .payOrderInfo(alipayOrderEntity.getOrderInfo())
                .build(new AuthCallback() {
                    // This outTradeNo parameter hides the method's own; result is only logged, and
                    // the listener receives payInfo.
                    @Override
                    public void onSuccessForPay(String outTradeNo, String result) {
                        LogUtils.d("支付成功" + result);
                        if (payListener != null)
                            payListener.onPaySuccess(payInfo);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Failures from the payment client go to the listener with the client's
                        // own code and message, unlike the -1 used for a null entity.
                        LogUtils.d("支付失败：code：" + code + "  msg：" + msg);
                        if (payListener != null)
                            payListener.onPayFailure(payInfo, code, msg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is reported apart from failure, so callers can tell a user
                        // who backed out from an error.
                        LogUtils.d("支付取消");
                        if (payListener != null)
                            payListener.onPayCancel(payInfo);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * WeChat version of the overload above: it checks the entity the same way, then sends the six
     * server-signed fields to the Auth WeChat builder.
     */
    public void payByWX(Context context, String outTradeNo, String productName, double price, PayInfo payInfo, WXPayOrderEntity wxPayOrderEntity, PayListener payListener) {
        LogUtils.d("微信支付");

        if (wxPayOrderEntity == null) {
            LogUtils.e("支付实体不能为null，请检查！");
            if (payListener != null)
                payListener.onPayFailure(payInfo, -1, "支付实体不能为null");
            return;
        }

        // The prepay id, partner id, package, nonce, timestamp and sign are passed exactly as the
        // server returned them, since WeChat checks the sign against those values.
        Auth.withWX(context)
                .setAction(100)
                .payPrepayId(wxPayOrderEntity.getPrepayId())
                .payPartnerId(wxPayOrderEntity.getPartnerId())
                .payPackageValue(wxPayOrderEntity.getPackageValue())
                .payNonceStr(wxPayOrderEntity.getNonceStr())
                .payTimestamp(wxPayOrderEntity.getTimeStamp())
                .paySign(wxPayOrderEntity.getSign())
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForPay(String outTradeNo, String result) {
                        LogUtils.d("支付成功" + result);
                        if (payListener != null)
                            payListener.onPaySuccess(payInfo);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.d("支付失败：code：" + code + "  msg：" + msg);
                        if (payListener != null)
                            payListener.onPayFailure(payInfo, code, msg);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d("支付取消");
                        if (payListener != null)
                            payListener.onPayCancel(payInfo);
                    }

                    // Empty like the other onFinish handlers, so nothing reaches the listener
                    // after success, failure or cancel.
                    @Override
                    public void onFinish() {
                    }
                });
    }
}
