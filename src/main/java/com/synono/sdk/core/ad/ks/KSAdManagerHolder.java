package com.synono.sdk.core.ad.ks;

import android.content.Context;

import com.synono.sdk.core.ad.helper.AppHelper;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;

/**
 * 快手SDK初始化及加载管理器获取
 */
public class KSAdManagerHolder {

    public static boolean sInit;

    public static void doInit(Context context, String ksAppId) {
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(ksAppId)
                .appName(AppHelper.getApplicationName(context))
                .showNotification(true) // 是否显示通知栏
                .debug(true) // 是否开启sdk debug模式
                .build());
    }

    public static KsLoadManager getInstance(Context context, String ksAppId) {
        // Init runs on the calling thread before the load manager is fetched, and sInit is set at
        // once. So init is attempted only once per process, and a later, different appId is
        // ignored.
        if (!sInit) {
            doInit(context, ksAppId);
            sInit = true;
        }
        return KsAdSDK.getLoadManager();
    }
}
