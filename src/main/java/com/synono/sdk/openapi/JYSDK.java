/*
 * The single entry point the game calls. When the singleton is built, it creates the channel,
 * user, pay, OAID and three ad plugins by class name, once. It then forwards each lifecycle,
 * account, event and payment call to the matching plugin, and does nothing when that plugin is
 * null. It also tracks the Activity the SDK works on, which init, onCreate and onResume set and
 * onDestroy clears. It runs its own permission request flow, whose result arrives through
 * onRequestPermissionsResult.
 */
package com.synono.sdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.proxy.plugin.base.ADProxyBasePlugin;
import com.synono.sdk.core.proxy.plugin.base.APIBasePlugin;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.proxy.OAIDBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.PayBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's facade for the game. Each call is handed on to the plugin that does it; the plugins
 * are created by class name, and one that is not packaged is skipped.
 */
public class JYSDK {

    /**
     * These strings are looked up with Class.forName, so moving or renaming a plugin class without
     * updating its string makes it count as not packaged.
     */
    public static final String API_PLUGIN = "com.synono.sdk.core.proxy.plugin.channel.APIPlugin";
    public static final String USER_PLUGIN = "com.synono.sdk.core.proxy.plugin.channel.UserPlugin";
    public static final String PAY_PLUGIN = "com.synono.sdk.core.proxy.plugin.channel.PayPlugin";
    public static final String OAID_PLUGIN = "com.synono.sdk.oaid.proxy.plugin.OAIDPlugin";
    public static final String GDT_AD_PLUGIN = "com.synono.sdk.core.ad.gdt.proxy.plugin.ADPlugin";
    public static final String KS_AD_PLUGIN = "com.synono.sdk.core.ad.ks.proxy.plugin.ADPlugin";
    public static final String TT_AD_PLUGIN = "com.synono.sdk.core.ad.tt.proxy.plugin.ADPlugin";

    /**
     * Marks the requests made by requestPermission, so onRequestPermissionsResult can tell them
     * apart from the game's own requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x4A59;

    private static volatile JYSDK instance;

    /**
     * Field initializers run in the constructor, so every plugin is created on the first
     * getInstance call and never replaced; any of them may be null.
     */
    private final APIBasePlugin mAPIPlugin = createPlugin(API_PLUGIN, APIBasePlugin.class);
    private final UserBaseProxy mUserPlugin = createPlugin(USER_PLUGIN, UserBaseProxy.class);
    private final PayBaseProxy mPayPlugin = createPlugin(PAY_PLUGIN, PayBaseProxy.class);
    private final OAIDBaseProxy mOAIDPlugin = createPlugin(OAID_PLUGIN, OAIDBaseProxy.class);
    /**
     * A slot stays null when that network's plugin class is absent, and the loops below skip it.
     */
    private final ADProxyBasePlugin[] mADPlugins = {
            createPlugin(GDT_AD_PLUGIN, ADProxyBasePlugin.class),
            createPlugin(KS_AD_PLUGIN, ADProxyBasePlugin.class),
            createPlugin(TT_AD_PLUGIN, ADProxyBasePlugin.class)};

    /**
     * Volatile, so a read on any thread sees the Activity last set by the lifecycle calls.
     */
    private volatile Activity mContextActivity;
    /**
     * Holds at most one pending listener. A second requestPermission before the result arrives
     * replaces the first, which then never hears back.
     */
    private PermissionListener mPermissionListener;

    /**
     * Double-checked locking; the first caller's thread builds the instance and, with it, every
     * plugin.
     */
    public static JYSDK getInstance() {
        if (instance == null) {
            synchronized (JYSDK.class) {
                if (instance == null) {
                    instance = new JYSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null instead of throwing. A missing class is logged as a warning. Any other failure
     * is logged as an error, such as a missing accessible no-argument constructor, a cast to the
     * wrong type, or an exception inside the constructor.
     */
    private static <T> T createPlugin(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).newInstance());
        } catch (ClassNotFoundException e) {
            LogUtils.w("插件未打包，已跳过：" + className);
        } catch (Exception e) {
            LogUtils.e("插件创建失败：" + className + "，" + e);
        }
        return null;
    }

    // ---------------------------------------------------------------- Application

    public void attachBaseContext(Context base) {
        // Like every Application and Activity hook below, this does nothing when no channel plugin
        // is packaged.
        if (mAPIPlugin != null) {
            mAPIPlugin.attachBaseContext(base);
        }
    }

    public void applicationOnCreate(Application application) {
        if (mAPIPlugin != null) {
            // Plugins start in a fixed order: channel, user, pay, OAID, then the ad networks in
            // array order.
            mAPIPlugin.applicationOnCreate(application);
        }
        if (mUserPlugin != null) {
            mUserPlugin.initUser(application);
        }
        if (mPayPlugin != null) {
            mPayPlugin.initPay(application);
        }
        if (mOAIDPlugin != null) {
            mOAIDPlugin.initOAID(application);
        }
        // Each ad network's plugin registers its models, which ADManager's wrappers then create.
        for (ADProxyBasePlugin adPlugin : mADPlugins) {
            if (adPlugin != null) {
                adPlugin.initAD(application);
            }
        }
    }

    public void applicationOnConfigurationChanged(Configuration newConfig) {
        if (mAPIPlugin != null) {
            mAPIPlugin.applicationOnConfigurationChanged(newConfig);
        }
    }

    public void applicationOnLowMemory() {
        if (mAPIPlugin != null) {
            mAPIPlugin.applicationOnLowMemory();
        }
    }

    public void applicationOnTerminate() {
        if (mAPIPlugin != null) {
            mAPIPlugin.applicationOnTerminate();
        }
    }

    public void applicationOnTrimMemory(int level) {
        if (mAPIPlugin != null) {
            mAPIPlugin.applicationOnTrimMemory(level);
        }
    }

    // ---------------------------------------------------------------- the game Activity

    /**
     * Starts the SDK for the game's Activity, which becomes the SDK's context activity.
     */
    public void init(Activity activity, InitListener initListener) {
        // Stored before the plugin runs, so the plugin can already reach it through
        // getContextActivity.
        mContextActivity = activity;
        if (mAPIPlugin != null) {
            mAPIPlugin.init(activity, initListener);
        }
    }

    public boolean isSDKInited() {
        // False when no channel plugin is packaged.
        return mAPIPlugin != null && mAPIPlugin.isSDKInited();
    }

    /**
     * The game Activity the SDK shows its views over; null before init.
     */
    public Activity getContextActivity() {
        return mContextActivity;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Set again on each onCreate and onResume, so it follows the Activity that is in front.
        mContextActivity = activity;
        if (mAPIPlugin != null) {
            mAPIPlugin.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart(Activity activity) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        // Refreshed here too, so an Activity that comes back to the front becomes the context
        // again.
        mContextActivity = activity;
        if (mAPIPlugin != null) {
            mAPIPlugin.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onStop(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only a result carrying this SDK's request code with a pending listener is handled here.
        if (requestCode == PERMISSION_REQUEST_CODE && mPermissionListener != null) {
            // The listener is taken and cleared before it is called, so it hears exactly once even
            // if the same result arrives again.
            PermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant result counts as denied; for example,
                // permissions A and B with results [GRANTED] give denied = [B].
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // An empty permissions array leaves denied empty, which counts as success.
            if (denied.isEmpty()) {
                listener.onSuccess();
            } else {
                listener.onFailure(denied.toArray(new String[0]));
            }
        }
        // The channel plugin still receives every result, including the one handled above.
        if (mAPIPlugin != null) {
            mAPIPlugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onDestroy(Activity activity) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onDestroy(activity);
        }
        // Cleared only when the destroyed Activity is the current one, so an older Activity
        // finishing after a newer one resumed leaves the newer one in place.
        if (mContextActivity == activity) {
            mContextActivity = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onNewIntent(activity, intent);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onSaveInstanceState(activity, outState);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    public void onBackPressed(Activity activity, BackPressedListener backPressedListener) {
        // Without a channel plugin the back press goes unhandled and the listener is never called.
        if (mAPIPlugin != null) {
            mAPIPlugin.onBackPressed(activity, backPressedListener);
        }
    }

    public void showAppSplash(int fullScreen, AppSplashListener splashListener) {
        // Goes to the channel plugin only; without it no splash is shown and the listener is never
        // called.
        if (mAPIPlugin != null) {
            mAPIPlugin.showAppSplash(fullScreen, splashListener);
        }
    }

    public void onAppSplashListener(AppSplashListener splashListener) {
        if (mAPIPlugin != null) {
            mAPIPlugin.onAppSplashListener(splashListener);
        }
    }

    /**
     * Asks for the permissions that are not granted yet; the listener hears once, after the
     * game forwards onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Runtime permissions start at API 23; below it nothing is added to missing, so the
            // listener succeeds at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask for, the call succeeds synchronously and leaves any earlier pending
        // listener untouched.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        mPermissionListener = listener;
        // Only the missing permissions are requested, so the denied list in the result can contain
        // only those.
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    // ---------------------------------------------------------------- ids

    public String getUUID(Context context) {
        // Not routed through any plugin, so it works whichever plugins are packaged.
        return UUIDUtils.getUUID(context);
    }

    /**
     * The channel plugin's id, else "channel_code" of the config's "channel" entry.
     */
    public String getChannel(Context context) {
        // Example: a plugin that returns "" falls back to the config's channel_code, and so does a
        // missing plugin.
        String channel = mAPIPlugin != null ? mAPIPlugin.getChannel(context) : null;
        if (TextUtils.isEmpty(channel)) {
            channel = SDKChannelConfigHelper.getInstance().getSDKChannelConfigValue("channel_code");
        }
        return channel;
    }

    public String getOAID() {
        // Without an OAID plugin this returns null, isSupportOaid returns false and
        // getOAIDErrorCode returns -1.
        return mOAIDPlugin != null ? mOAIDPlugin.getOAID() : null;
    }

    public boolean isSupportOaid() {
        return mOAIDPlugin != null && mOAIDPlugin.isSupportOaid();
    }

    public int getOAIDErrorCode() {
        return mOAIDPlugin != null ? mOAIDPlugin.getErrorCode() : -1;
    }

    // ---------------------------------------------------------------- account

    /**
     * Receives the login and logout results for which the game set no listener.
     */
    public void setSDKGlobalListener(SDKGlobalListener listener) {
        SDKGlobalListenerHelper.getInstance().setInnerSDKGlobalListener(listener);
    }

    public boolean isLogined() {
        // Read from ResultCallback rather than from the user plugin.
        return ResultCallback.getInstance().isLogined();
    }

    public void login(Activity activity, LoginListener listener) {
        // Without a user plugin the listener is never called; the same holds for logout, the share
        // calls and openWXMiniProgram.
        if (mUserPlugin != null) {
            mUserPlugin.login(activity, listener);
        }
    }

    public void logout(Activity activity, LogoutListener listener) {
        if (mUserPlugin != null) {
            mUserPlugin.logout(activity, listener);
        }
    }

    public void switching() {
        if (mUserPlugin != null) {
            mUserPlugin.switching();
        }
    }

    /**
     * Receive the results of the binding and real-name dialogs that a login may show.
     */
    public void setBindingListener(BindingListener listener) {
        // Both of these listeners are held by ResultCallback rather than by a plugin.
        ResultCallback.getInstance().setBindingListener(listener);
    }

    public void setRealNameAuthListener(RealNameAuthListener listener) {
        ResultCallback.getInstance().setRealNameAuthListener(listener);
    }

    public void shareWX(Activity activity, String title, Bitmap thumb, String content, String webpageUrl, ShareListener listener) {
        if (mUserPlugin != null) {
            mUserPlugin.shareWX(activity, title, thumb, content, webpageUrl, listener);
        }
    }

    public void shareWXTimeLine(Activity activity, String title, Bitmap thumb, String content, String webpageUrl, ShareListener listener) {
        if (mUserPlugin != null) {
            mUserPlugin.shareWXTimeLine(activity, title, thumb, content, webpageUrl, listener);
        }
    }

    public void shareQQ(Activity activity, String title, String content, String url, String picUrl, String appName, ShareListener listener) {
        if (mUserPlugin != null) {
            mUserPlugin.shareQQ(activity, title, content, url, picUrl, appName, listener);
        }
    }

    public void shareQQZone(Activity activity, String title, String content, String url, String picUrl, String appName, ShareListener listener) {
        if (mUserPlugin != null) {
            mUserPlugin.shareQQZone(activity, title, content, url, picUrl, appName, listener);
        }
    }

    public void openWXMiniProgram(Activity activity, String miniProgramUserName, String miniProgramPath, OpenMiniProgramListener listener) {
        if (mUserPlugin != null) {
            mUserPlugin.openWXMiniProgram(activity, miniProgramUserName, miniProgramPath, listener);
        }
    }

    /**
     * The "about WeChat login" tip: at most once a day, never after "don't show again".
     */
    public void showAboutWXLoginTip(Activity activity) {
        // Goes to JYBridge rather than to a plugin, so it does not depend on the user plugin.
        JYBridge.getInstance().showAboutWXLoginTip(activity);
    }

    // ---------------------------------------------------------------- the game's events

    public void loadingStart() {
        // Game progress events go only to the user plugin and are dropped when it is absent.
        if (mUserPlugin != null) {
            mUserPlugin.loadingStart();
        }
    }

    public void stageStart(int stage) {
        if (mUserPlugin != null) {
            mUserPlugin.stageStart(stage);
        }
    }

    public void stageEnd(int stage, boolean isComplete) {
        if (mUserPlugin != null) {
            mUserPlugin.stageEnd(stage, isComplete);
        }
    }

    public void loadingEnd() {
        if (mUserPlugin != null) {
            mUserPlugin.loadingEnd();
        }
    }

    public void loginFinish(JYGameInfo gameInfo) {
        // Each role event first stores the game info in GameInfoHelper, even without a user
        // plugin, so later reads see the latest role.
        GameInfoHelper.getInstance().setGameInfo(gameInfo);
        if (mUserPlugin != null) {
            mUserPlugin.loginFinish(gameInfo);
        }
    }

    public void createRole(JYGameInfo gameInfo) {
        GameInfoHelper.getInstance().setGameInfo(gameInfo);
        if (mUserPlugin != null) {
            mUserPlugin.createRole(gameInfo);
        }
    }

    public void enterGame(JYGameInfo gameInfo) {
        GameInfoHelper.getInstance().setGameInfo(gameInfo);
        if (mUserPlugin != null) {
            mUserPlugin.enterGame(gameInfo);
        }
    }

    public void roleLevel(JYGameInfo gameInfo) {
        GameInfoHelper.getInstance().setGameInfo(gameInfo);
        if (mUserPlugin != null) {
            mUserPlugin.roleLevel(gameInfo);
        }
    }

    // ---------------------------------------------------------------- payment

    public void pay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        // Without a pay plugin nothing happens and the listener is never called.
        if (mPayPlugin != null) {
            mPayPlugin.pay(activity, payOrderData, payListener);
        }
    }

    /**
     * Payment on the web cashier page.
     */
    public void webPay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        // The same rule applies here: no pay plugin means no call and no listener result.
        if (mPayPlugin != null) {
            mPayPlugin.webPay(activity, payOrderData, payListener);
        }
    }
}
