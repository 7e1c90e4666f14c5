/*
 * Contract for the channel plugin. JYSDK passes Application and Activity callbacks to it
 * unchanged, in the order the game reports them. Implementations are created by reflection, so
 * they need a public no-argument constructor. When none is packaged, JYSDK skips every call and
 * isSDKInited returns false.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;

/**
 * A channel's own part: its start, the Application's and the game Activity's lifecycle, the back
 * key, the app splash and the channel id. JYSDK hands each of these on to it.
 */
public abstract class APIBasePlugin {

    /**
     * JYSDK.isSDKInited returns this value directly when the plugin exists.
     */
    public abstract boolean isSDKInited();

    public abstract void init(Activity activity, InitListener initListener);

    public abstract void onBackPressed(Activity activity, BackPressedListener backPressedListener);

    /**
     * The Application's attachBaseContext runs before its onCreate, so this hook comes before
     * applicationOnCreate.
     */
    public abstract void attachBaseContext(Context context);

    public abstract void applicationOnCreate(Application application);

    public abstract void applicationOnConfigurationChanged(Configuration newConfig);

    public abstract void applicationOnTerminate();

    public abstract void applicationOnLowMemory();

    public abstract void applicationOnTrimMemory(int level);

    /**
     * When this returns null or an empty string, JYSDK uses the configured channel_code instead.
     */
    public abstract String getChannel(Context context);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * JYSDK first settles its own permission requests, then still passes every result here, its
     * own included.
     */
    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    /**
     * JYSDK passes fullScreen through without checking its value.
     */
    public abstract void showAppSplash(int fullScreen, AppSplashListener splashListener);

    public abstract void onAppSplashListener(AppSplashListener splashListener);
}
