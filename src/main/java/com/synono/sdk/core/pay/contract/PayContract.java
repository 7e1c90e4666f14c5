package com.synono.sdk.core.pay.contract;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;

import java.util.Map;

/**
 * 支付协议
 */
public interface PayContract {

    /**
     * The presenter drives this view. Web payment hands it a URL to open, and every final result
     * arrives through onPaySuccess, onPayCancel or onPayFailure.
     */
    interface View extends IBaseContract.IView {
        /**
         * web支付支付宝支付
         *
         * @param qr_code 二维码信息
         * @return void
         */
        void webPayByAlipay(String qr_code);

        /**
         * web支付微信支付
         *
         * @param url     跳转地址信息
         * @param headers 跳转请求头信息
         * @return void
         */
        void webPayByWX(String url, Map<String, String> headers);

        /**
         * 支付成功
         *
         * @return void
         */
        void onPaySuccess();

        /**
         * 支付取消
         *
         * @return void
         */
        void onPayCancel();

        /**
         * 支付失败
         *
         * @param code 支付码
         * @param msg  错误信息
         * @return void
         */
        void onPayFailure(int code, String msg);
    }

    /**
     * Each method starts payment for one order and reports back through the attached View.
     */
    interface Presenter extends IBaseContract.IPresenter<PayContract.View> {
        /**
         * 支付宝支付
         *
         * @param activity     页面上下文
         * @param payOrderData 订单信息
         * @return void
         */
        void payByAlipay(Activity activity, PayOrderData payOrderData);

        /**
         * 微信支付
         *
         * @param activity     页面上下文
         * @param payOrderData 订单信息
         * @return void
         */
        void payByWX(Activity activity, PayOrderData payOrderData);
    }

}
