/*
 * Drives the Alipay and WeChat payment choices for a PayContract.View. Each method shows loading
 * and records the order as mPayInfo. It then either hands off to AuthProxy's native payment or
 * creates a web pay order through PayForThird, depending on the pay type in AppInfo. Results from
 * both routes flow through innerPayListener, which hides loading and relays success, cancel or
 * failure to the view whenever one is attached. The web routes parse the create-order response and
 * give the view either an Alipay launch link or a WeChat H5 url with a referer header.
 */
package com.synono.sdk.core.pay.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.synono.sdk.core.pay.base.auth.AuthProxy;
import com.synono.sdk.core.pay.base.auth.base.PayForThird;
import com.synono.sdk.core.pay.contract.PayContract;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付操作桥接者
 */
public class PayPresenter extends IBasePresenter<PayContract.View> implements PayContract.Presenter {

    // 支付流程隐藏
    public PayListener innerPayListener = new PayListener() {
        @Override
        public void onPayCancel(PayInfo payInfo) {
            // Every callback checks mView first because it may be null. hideLoading pairs with the
            // showLoading done in payByAlipay and payByWX.
            if (mView != null) {
                mView.hideLoading();
                mView.onPayCancel();
            }
        }

        @Override
        public void onPayFailure(PayInfo payInfo, int code, String payfailmsg) {
            if (mView != null) {
                mView.hideLoading();
                mView.onPayFailure(code, payfailmsg);
            }
        }

        @Override
        public void onPaySuccess(PayInfo payInfo) {
            if (mView != null) {
                mView.hideLoading();
                mView.onPaySuccess();
            }
        }

        @Override
        public void onPayViewDismiss(PayInfo payInfo) {
            // Dismissal only clears loading and sends no result to the view.
            if (mView != null) {
                mView.hideLoading();
            }
        }
    };
    /**
     * Holds the order of the latest payByAlipay or payByWX call and is reported with web-route
     * failures. It keeps its previous value, possibly null, when payOrderData was null.
     */
    public PayInfo mPayInfo;

    @Override
    public void payByAlipay(Activity activity, PayOrderData payOrderData) {
    	if(mView != null){
    		mView.showLoading();
		}
        // Pay type 2 tags the Alipay route here, while payByWX uses 1.
        if (payOrderData != null) {
            mPayInfo = PayInfo.Builder.create()
                    .setPayType(2)
                    .setOrderId(payOrderData.getOrderId())
                    .setPrice(payOrderData.getPrice())
                    .setProductId(payOrderData.getProductId())
                    .setProductName(payOrderData.getProductName())
                    .setExtra(payOrderData.getExtra())
                    .setNotify_url(payOrderData.getNotify_url())
                    .build();
        }

        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        // Only an AppInfo pay type of exactly 1 goes to AuthProxy's native flow. A missing AppInfo
        // or any other value uses the web flow; for example, pay type 0 calls doWebPayOfAlipay.
        if (appInfo != null) {
            if (appInfo.getPayType() != 1) {
                doWebPayOfAlipay(activity, payOrderData);
            } else {
                AuthProxy.getInstance().payByAlipay(activity, payOrderData, innerPayListener);
            }
        } else {
            doWebPayOfAlipay(activity, payOrderData);
        }

    }

    /**
     * 支付宝网页支付
     */
    private void doWebPayOfAlipay(Activity activity, PayOrderData payOrderData) {
        PayForThird.createPayOrder(PayForThird.PayType_Of_WEB_Alipay, payOrderData, new PayForThird.CreatePayOrderListener() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("【网页支付-支付宝】创建支付订单成功：" + s);

                // The response is decoded three levels deep before qr_code is read: the body, then
                // its data field, then its alipay_trade_precreate_response field, each held as a
                // JSON string and decoded again.
                Map<String, Object> responseMap = JsonUtils.getKeyMap(s);
                responseMap = JsonUtils.getKeyMap((String) responseMap.get("data"));
                responseMap = JsonUtils.getKeyMap((String) responseMap.get("alipay_trade_precreate_response"));
                String qr_code = (String) responseMap.get("qr_code");
                if (!TextUtils.isEmpty(qr_code)) {
                    if (mView != null) {
                        // The QR content is URL-encoded so it can travel as the qrcode query
                        // parameter of the launch link handed to the view.
                        mView.webPayByAlipay("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + URLEncoder.encode(qr_code));
                    }
                } else {
                    // An empty or missing qr_code counts as a failed order with code -1.
                    if (innerPayListener != null) {
                        innerPayListener.onPayFailure(mPayInfo, -1, "创建支付订单失败");
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("【网页支付-支付宝】创建支付订单失败：code：" + code + " | msg：" + msg);

                if (innerPayListener != null) {
                    innerPayListener.onPayFailure(mPayInfo, code, msg);
                }
            }
        });
    }

    /**
     * 微信网页支付
     */
    private void doWebPayOfWX(Activity activity, PayOrderData payOrderData) {
        PayForThird.createPayOrder(PayForThird.PayType_Of_WEB_WX, payOrderData, new PayForThird.CreatePayOrderListener() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("【网页支付-微信】创建支付订单成功：" + s);

                Map<String, Object> responseMap = JsonUtils.getKeyMap(s);
                responseMap = JsonUtils.getKeyMap((String) responseMap.get("data"));
                // The WeChat response is decoded two levels deep, to data and then h5_url.
                String h5Url = (String) responseMap.get("h5_url");
                if (!TextUtils.isEmpty(h5Url)) {
                    // An empty redirect_url parameter is appended, so an h5_url of "u?a=1" becomes
                    // "u?a=1&redirect_url=".
                    String url = String.format("%s&redirect_url=%s", h5Url, "");
                    Map<String, String> head = new HashMap<>();
                    // The view receives this header map to send along when it loads the url.
                    head.put("referer", "https://payweb.example/wx/h5/pay.html");

                    if (mView != null) {
                        mView.webPayByWX(url, head);
                    }
                } else {
                    if (innerPayListener != null) {
                        innerPayListener.onPayFailure(mPayInfo, -1, "创建支付订单失败");
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("【网页支付-微信】创建支付订单失败：code：" + code + " | msg：" + msg);

                if (innerPayListener != null) {
                    innerPayListener.onPayFailure(mPayInfo, code, msg);
                }
            }
        });
    }

    @Override
    public void payByWX(Activity activity, PayOrderData payOrderData) {
        if(mView != null){
            mView.showLoading();
        }
        if (payOrderData != null) {
            mPayInfo = PayInfo.Builder.create()
                    .setPayType(1)
                    .setOrderId(payOrderData.getOrderId())
                    .setPrice(payOrderData.getPrice())
                    .setProductId(payOrderData.getProductId())
                    .setProductName(payOrderData.getProductName())
                    .setExtra(payOrderData.getExtra())
                    .setNotify_url(payOrderData.getNotify_url())
                    .build();
        }

        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo != null) {
            // Same routing rule as payByAlipay: exactly 1 uses AuthProxy.payByWX, and any other
            // value or a null AppInfo creates a web order.
            if (appInfo.getPayType() != 1) {
                doWebPayOfWX(activity, payOrderData);
            } else {
                AuthProxy.getInstance().payByWX(activity, payOrderData, innerPayListener);
            }
        } else {
            doWebPayOfWX(activity, payOrderData);
        }
    }
}
