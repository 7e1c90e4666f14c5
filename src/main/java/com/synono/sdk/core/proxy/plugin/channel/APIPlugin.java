package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.core.base.auth.qq.AuthBuildForQQ;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.core.proxy.plugin.base.APIBasePlugin;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;

/**
 * 说明：标准渠道产品接口实现类
 */
public class APIPlugin extends APIBasePlugin {

    /**
     * SDK是否已经初始化
     * @return
     * true:   SDK已经初始化
     * false:  SDK永远返回未初始化状态
     */
    @Override
    public boolean isSDKInited() {
        // This channel always reports initialized; the documented false case never occurs here.
        return true;
    }

    /**
     * 渠道初始化
     * @param activity       :游戏Activity
     * @param initListener   :初始化监听
     */
    @Override
    public void init(Activity activity, InitListener initListener) {
        // There is no channel SDK to start, so success is reported synchronously, before init
        // returns. A null listener is ignored.
        if (initListener != null) {
            initListener.onInitSuccess();
        }
    }

    /**
     * 按下返回键
     * @param activity            :游戏Activity
     * @param backPressedListener :返回键监听
     */
    @Override
    public void onBackPressed(Activity activity, BackPressedListener backPressedListener) {
        // An open slide menu takes the back press first. It is closed and reported as handled, so
        // the game should not act on the same press.
        if (SlideViewHelper.getInstance().isSlideMenuShowing()) {
            SlideViewHelper.getInstance().closeSlideMenu(false);
            // The menu is closed even when no listener is given.
            if (backPressedListener != null) {
                backPressedListener.handleBackPressed(true);
            }
        } else {
            // With no menu open, false tells the game to handle the back press itself.
            if (backPressedListener != null) {
                backPressedListener.handleBackPressed(false);
            }
        }
    }

    /**
     * 初始化生命周期
     * @param context
     */
    @Override
    public void attachBaseContext(Context context) {

    }

    /**
     * 渠道应用生命周期
     * @param application
     */
    @Override
    public void applicationOnCreate(Application application) {

    }

    /**
     * 渠道应用生命周期
     * @param newConfig
     */
    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 渠道应用生命周期
     */
    @Override
    public void applicationOnTerminate() {

    }

    /**
     * 渠道应用生命周期
     */
    @Override
    public void applicationOnLowMemory() {

    }

    /**
     * 渠道应用生命周期
     * @param level
     */
    @Override
    public void applicationOnTrimMemory(int level) {

    }

    /**
     * 渠道标识
     * @return
     */
    @Override
    public String getChannel(Context context) {
        // No channel identifier is provided here, so callers of getChannel must handle null.
        return null;
    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     */
    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     */
    @Override
    public void onResume(Activity activity) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthBuildForQQ.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param intent
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    /**
     * 渠道特有Activity生命周期
     * @param activity
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * 渠道Activity生命周期
     * @param fullScreen
     * @param splashListener
     */
    @Override
    public void showAppSplash(int fullScreen, AppSplashListener splashListener) {
        // There is no splash to show, so start and end fire back to back on the calling thread.
        // Anything waiting for onSplashEnd continues at once. A null listener gets nothing.
        if (splashListener != null) {
            splashListener.onSplashStart();
            splashListener.onSplashEnd();
        }
    }

    /**
     * 渠道Activity生命周期
     * @param splashListener
     */
    @Override
    public void onAppSplashListener(AppSplashListener splashListener) {

    }
}
