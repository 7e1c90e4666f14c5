/*
 * Registers model classes for reward video, full-screen video, native express and native ads under
 * one source key when initAD runs, so ADModelsConfig can later look up each ad type for this
 * source by class name.
 */
package com.synono.sdk.core.ad.ks.proxy.plugin;

import android.app.Application;

import com.synono.sdk.core.ad.ks.ADFullScreenVideoModelOfKS;
import com.synono.sdk.core.ad.ks.ADNativeExpressModelOfKS;
import com.synono.sdk.core.ad.ks.ADNativeModelOfKS;
import com.synono.sdk.core.ad.ks.ADRewardVideoModelOfKS;
import com.synono.sdk.core.proxy.plugin.base.ADProxyBasePlugin;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

/**
 * 快手广告插件,
 * 在initAD中注册广告源对应的ADModel模型
 */
public class ADPlugin extends ADProxyBasePlugin {
    /**
     * Key shared by all four registrations; each model is stored as its fully qualified class name
     * from getName, not as an instance.
     */
    public final String KSAD = "ksad";

    public ADPlugin() {
        super();
    }

    @Override
    public void initAD(Application application) {
        ADModelsConfig.addRewardVideoAdModel(KSAD, ADRewardVideoModelOfKS.class.getName());
        ADModelsConfig.addFullScreenVideoAdModel(KSAD, ADFullScreenVideoModelOfKS.class.getName());
        ADModelsConfig.addNativeExpressAdModel(KSAD, ADNativeExpressModelOfKS.class.getName());
        ADModelsConfig.addNativeAdModel(KSAD, ADNativeModelOfKS.class.getName());
    }
}
