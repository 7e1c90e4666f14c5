package com.synono.sdk.core.pay.base.bridge.base;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;

/**
 * 支付接口
 */
public interface PayBase {

    /**
     * 支付
     *
     * @param activity    页面上下文
     * @param payOrderData    支付作订单参数
     * @param payListener 支付监听
     */
    void pay(Activity activity, PayOrderData payOrderData, final PayListener payListener);

    /**
     * web支付
     *
     * @param activity    页面上下文
     * @param payOrderData    支付作订单参数
     * @param payListener 支付监听
     */
    void webPay(Activity activity, PayOrderData payOrderData, final PayListener payListener);

    /**
     * 调起微信小程序支付
     *
     * @param activity    页面上下文
     * @param payOrderData    支付作订单参数
     * @param payListener 支付监听
     */
    void miniProgramPay(Activity activity, PayOrderData payOrderData, final PayListener payListener);

}
