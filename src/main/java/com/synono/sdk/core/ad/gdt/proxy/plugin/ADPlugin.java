/*
 * Starts the GDTAdSdk and registers the GDT ad model classes with ADModelsConfig under the key
 * "gdt". initAD first runs initGDT with the application as context, which reads the app id from
 * ADConfigHelper. It then records the class names of six model types: splash, banner, reward
 * video, interaction express, native express and native.
 */
package com.synono.sdk.core.ad.gdt.proxy.plugin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.synono.sdk.core.ad.gdt.ADBannerModelOfGDT;
import com.synono.sdk.core.ad.gdt.ADInteractionExpressModelOfGDT;
import com.synono.sdk.core.ad.gdt.ADNativeExpressModelOfGDT;
import com.synono.sdk.core.ad.gdt.ADNativeModelOfGDT;
import com.synono.sdk.core.ad.gdt.ADRewardVideoModelOfGDT;
import com.synono.sdk.core.ad.gdt.ADSplashModelOfGDT;
import com.synono.sdk.core.ad.helper.ADConfigHelper;
import com.synono.sdk.core.proxy.plugin.base.ADProxyBasePlugin;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;
import com.qq.e.comm.managers.GDTAdSdk;

public class ADPlugin extends ADProxyBasePlugin {
    /**
     * Key under which each of the six model class names is registered; it is an instance field, so
     * it is read through a plugin object.
     */
    public final String GDT = "gdt";
    @Override
    public void initAD(Application application) {
        initGDT(application);
        ADModelsConfig.addSplashAdModel(GDT, ADSplashModelOfGDT.class.getName());
        ADModelsConfig.addBannerAdModel(GDT, ADBannerModelOfGDT.class.getName());
        ADModelsConfig.addRewardVideoAdModel(GDT, ADRewardVideoModelOfGDT.class.getName());
        ADModelsConfig.addInteractionExpressAdModel(GDT, ADInteractionExpressModelOfGDT.class.getName());
        ADModelsConfig.addNativeExpressAdModel(GDT, ADNativeExpressModelOfGDT.class.getName());
        ADModelsConfig.addNativeAdModel(GDT, ADNativeModelOfGDT.class.getName());
    }

    private void initGDT(Context context) {
        String GDTAPPID = ADConfigHelper.getInstance().getGDTAppId(context);
        // A null or empty app id skips SDK init only; initAD still registers all six models
        // afterwards.
        if (!TextUtils.isEmpty(GDTAPPID)) {
            GDTAdSdk.init(context, GDTAPPID);
        }
    }
}
