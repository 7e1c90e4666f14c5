/*
 * Channel payment plugin that forwards each request to a PayProxy created in the constructor.
 * initPay builds the payment Auth, pay picks standard or mini-program payment from the app's pay
 * type, and webPay passes straight through.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;

import com.synono.sdk.core.pay.base.bridge.base.PayBase;
import com.synono.sdk.core.pay.base.bridge.proxy.PayProxy;
import com.synono.sdk.core.proxy.plugin.base.PayBasePlugin;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;

public class PayPlugin extends PayBasePlugin {

    /**
     * Final and assigned once in the constructor; all three payment paths share this one instance.
     */
    public final PayBase payBase;

    public PayPlugin() {
        payBase = new PayProxy();
    }

    @Override
    public void initPay(Application application) {
        // The Application serves as the Context for the auth setup.
        initAuth(application);
    }

    @Override
    public void pay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo != null) {
            // Pay type 3 goes to miniProgramPay; any other value, for example 1, goes to the
            // standard pay, as does a null AppInfo below.
            if (appInfo.getPayType() != 3) {
                if (payBase != null) {
                    payBase.pay(activity, payOrderData, payListener);
                }
            } else {
                if (payBase != null) {
                    payBase.miniProgramPay(activity, payOrderData, payListener);
                }
            }
        } else {
            if (payBase != null) {
                payBase.pay(activity, payOrderData, payListener);
            }
        }
    }

    @Override
    public void webPay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        if (payBase != null) {
            payBase.webPay(activity, payOrderData, payListener);
        }
    }
}
