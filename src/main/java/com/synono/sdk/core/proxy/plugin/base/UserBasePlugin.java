/*
 * Shared user-side setup for channel plugins. init hooks Activity lifecycle events to clear the
 * bridge account when the launcher activity is created or when an activity of the SDK's current
 * context class is destroyed, and to register the shake listener on resume and unregister it on
 * pause. initAuth builds the login Auth with WeChat and QQ, and initShake makes a shake re-show
 * the float view. UserPlugin.initUser calls these three in order: init, initAuth, initShake.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.qq.AuthBuildForQQ;
import com.synono.sdk.core.base.auth.weixin.AuthBuildForWX;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.synono.sdk.openapi.base.open.utils.ShakeUtils;

public abstract class UserBasePlugin implements UserBaseProxy {

    /**
     * A null application registers nothing; each non-null call adds another set of callbacks to
     * the application.
     */
    public void init(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    if (activity != null) {
                        PackageManager pm = activity.getPackageManager();
                        if (pm != null) {
                            // Null when the package has no launcher activity, in which case
                            // activity creation never clears the account.
                            Intent launchIntent = pm.getLaunchIntentForPackage(activity.getPackageName());
                            if (launchIntent != null) {
                                ComponentName componentName = launchIntent.getComponent();
                                if (componentName != null) {
                                    String className = componentName.getClassName();
                                    String activityName = activity.getClass().getName();
                                    // Matches by class name, so every creation of the launcher
                                    // activity class, recreation included, clears the account.
                                    if (activityName != null && activityName.equals(className)) {
                                        JYBridge.getInstance().clearAccount();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ShakeUtils.getInstance(activity).registerListener();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Unregisters through the SDK's current context activity rather than the
                    // paused activity passed in.
                    ShakeUtils.getInstance(JYSDK.getInstance().getContextActivity()).unregisterListener();
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity != null) {
                        Activity lastActivity = JYSDK.getInstance().getContextActivity();
                        String activityName = activity.getClass().getName();
                        // Compared by class name only, so destroying any instance of the same
                        // class as the current context activity clears the account; a null context
                        // activity skips the check.
                        if (lastActivity != null && activityName.equals(lastActivity.getClass().getName())) {
                            JYBridge.getInstance().clearAccount();
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike the pay side, this Auth gets a QQ app ID and QQ factory and no Alipay factory.
     */
    public void initAuth(Context context) {
        String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
        String wx_appid = SDKConfigHelper.getInstance().getSDKConfigValue("wx_appid");
        String qq_appid = SDKConfigHelper.getInstance().getSDKConfigValue("qq_appid");
        Auth.init()
                .setWXAppID(wx_appid)
                .setQQAppID(qq_appid)
                .setPID(pid)
                .addFactoryForWX(AuthBuildForWX.getFactory())
                .addFactoryForQQ(AuthBuildForQQ.getFactory())
                .build();
    }

    public void initShake(Context context) {
        if (context != null) {
            ShakeUtils.getInstance(context).setOnShakeListener(() -> {
                // Shows the float only when logged in and the float view is destroyed, so a shake
                // while the float view still exists does nothing.
                if (JYSDK.getInstance().isLogined() && FloatViewHelper.getInstance().isDestroyed()) {
                    Activity activity = JYSDK.getInstance().getContextActivity();
                    if (activity != null) {
                        FloatViewHelper.getInstance().showFloat(activity);
                    }
                }
            });
        }
    }
}
