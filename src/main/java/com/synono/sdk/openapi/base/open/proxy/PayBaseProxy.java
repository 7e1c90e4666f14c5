/*
 * Contract for a channel's payments: initPay gets the Application, then pay and webPay each get
 * the Activity to work from, the order data and a PayListener.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;

/**
 * The payment part of a channel.
 */
public interface PayBaseProxy {

    void initPay(Application application);

    void pay(Activity activity, PayOrderData payOrderData, PayListener payListener);

    void webPay(Activity activity, PayOrderData payOrderData, PayListener payListener);
}
