/*
 * Builds the payment-side Auth from SDK config: initAuth reads the "pid" and "wx_appid" values and
 * registers WeChat and Alipay factories, and PayPlugin calls it from initPay.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.content.Context;

import com.synono.sdk.core.pay.base.auth.alipay.AuthBuildForAlipay;
import com.synono.sdk.core.pay.base.auth.base.Auth;
import com.synono.sdk.core.pay.base.auth.weixin.AuthBuildForWX;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.proxy.PayBaseProxy;

public abstract class PayBasePlugin implements PayBaseProxy {

    public void initAuth(Context context) {
        String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
        String wx_appid = SDKConfigHelper.getInstance().getSDKConfigValue("wx_appid");
        // This Auth is the pay package's class, separate from the login Auth built in
        // UserBasePlugin, and gets no QQ settings.
        Auth.init()
                .setWXAppID(wx_appid)
                .setPID(pid)
                .addFactoryForWX(AuthBuildForWX.getFactory())
                .addFactoryForAlipay(AuthBuildForAlipay.getFactory())
                .build();
    }
}
