/*
 * initAD registers the seven model class names under the "tt" key in ADModelsConfig, one per ad
 * type; ADBaseWrapper later looks a name up by its type and platform and creates the model by
 * reflection, so each listed class needs a public no-argument constructor, and a type left out
 * here makes its wrapper report NO_MODEL for "tt" configs.
 */
package com.synono.sdk.core.ad.tt.proxy.plugin;

import android.app.Application;

import com.synono.sdk.core.ad.tt.ADBannerModelOfTT;
import com.synono.sdk.core.ad.tt.ADFullScreenVideoModelOfTT;
import com.synono.sdk.core.ad.tt.ADInteractionExpressModelOfTT;
import com.synono.sdk.core.ad.tt.ADNativeExpressModelOfTT;
import com.synono.sdk.core.ad.tt.ADNativeModelOfTT;
import com.synono.sdk.core.ad.tt.ADRewardVideoModelOfTT;
import com.synono.sdk.core.ad.tt.ADSplashModelOfTT;
import com.synono.sdk.core.proxy.plugin.base.ADProxyBasePlugin;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

/**
 * 穿山甲广告插件: registers the Pangle model classes under the "tt" platform key. The Pangle SDK
 * itself starts with the first ad request (TTAdManagerHolder).
 */
public class ADPlugin extends ADProxyBasePlugin {
    public final String TT = "tt";

    @Override
    public void initAD(Application application) {
        // getName gives the binary class name that Class.forName expects.
        ADModelsConfig.addSplashAdModel(TT, ADSplashModelOfTT.class.getName());
        ADModelsConfig.addBannerAdModel(TT, ADBannerModelOfTT.class.getName());
        ADModelsConfig.addRewardVideoAdModel(TT, ADRewardVideoModelOfTT.class.getName());
        ADModelsConfig.addFullScreenVideoAdModel(TT, ADFullScreenVideoModelOfTT.class.getName());
        ADModelsConfig.addInteractionExpressAdModel(TT, ADInteractionExpressModelOfTT.class.getName());
        ADModelsConfig.addNativeExpressAdModel(TT, ADNativeExpressModelOfTT.class.getName());
        ADModelsConfig.addNativeAdModel(TT, ADNativeModelOfTT.class.getName());
    }
}
