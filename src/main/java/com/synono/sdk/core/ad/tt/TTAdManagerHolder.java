/*
 * Keeps a process-wide flag of whether TTAdSdk initialisation succeeded and sends every init
 * outcome to a TTAdInitListener. initTTAd answers at once from the flag once it is set; otherwise
 * it runs TTAdSdk.init through RunHelper.onUi with the config from buildConfig. Both the success
 * and failure callbacks pass the manager from getTTAdManager along with the result. sInit is a
 * plain static with no locking, so calls made before the first success each start their own init.
 */
package com.synono.sdk.core.ad.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.AppHelper;
import com.synono.sdk.core.ad.helper.RunHelper;

/**
 * 封装TTAdManager的获取与初始化
 */
public class TTAdManagerHolder {

    public static boolean sInit = false;

    /**
     * 初始化穿山甲SDK，需要传入appId
     */
    public static void initTTAd(Context context, String appId, TTAdInitListener adInitListener) {
        // After a success, later calls skip init, ignore the appId argument and report success
        // with code 0 straight away.
        if (sInit) {
            if (adInitListener != null) {
                adInitListener.onAdInitComplete(getTTAdManager(), sInit, 0, "tt ad init success");
            }
            return;
        }
        RunHelper.onUi(() -> TTAdSdk.init(context, buildConfig(context, appId), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                ADLogHelper.d("头条广告初始化成功");
                sInit = true;
                if (adInitListener != null) {
                    adInitListener.onAdInitComplete(getTTAdManager(), true, 0, "tt ad init success");
                }
            }

            @Override
            public void fail(int code, String msg) {
                ADLogHelper.d(String.format("头条广告初始化失败：[code：%s | msg：%s]", code, msg));
                // Clearing the flag on failure makes the next initTTAd call try TTAdSdk.init
                // again.
                sInit = false;
                if (adInitListener != null) {
                    adInitListener.onAdInitComplete(getTTAdManager(), false, code, msg);
                }
            }
        }));
    }

    /**
     * The app name comes from AppHelper for the given context; the remaining options are fixed for
     * every init.
     */
    public static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(AppHelper.getApplicationName(context))
                .useTextureView(true) //使用TextureView控件播放视频
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(true)//是否支持多进程
                .needClearTaskReset()
                .build();
    }

    /**
     * 获取广告SDK的管理器
     */
    public static TTAdManager getTTAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Receives the manager, the success flag, and either code 0 with a fixed message or the SDK's
     * failure code and message.
     */
    public interface TTAdInitListener {
        void onAdInitComplete(TTAdManager ttAdManager, boolean success, int code, String msg);
    }
}
