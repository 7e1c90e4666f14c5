/*
 * Base UserBase implementation that stores the caller's login and logout listeners in the
 * ResultCallback singleton and leaves the other operations empty for subclasses to fill. It also
 * manages one shared loading dialog on the SDK's current context activity. Both showing and
 * removing that dialog are posted to the UI thread. Subclasses are expected to call super first,
 * so the listener is stored before their own flow reads it back.
 */
package com.synono.sdk.core.base.bridge.proxy;

import android.app.Activity;

import com.synono.sdk.core.base.bridge.base.UserBase;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.LoadingDialog;

public abstract class IUserProxy implements UserBase {

    /**
     * These are final fields with constant initializers, which lets UserProxy's inner listener use
     * them directly as switch case labels.
     */
    public final int ACTION_TYPE_OF_LOGIN = 1; //操作类型：登录
    public final int ACTION_TYPE_OF_SWITCHING = 2; //操作类型：切换账号

    /**
     * Built lazily on first show and reset to null on removal, so the next show builds a new
     * dialog for whatever activity is current then.
     */
    public LoadingDialog loadingDialog; //加载中提示框

    @Override
    public void binding(UserInfo userInfo) {
    }

    @Override
    public void clearAccount() {
        ResultCallback.getInstance().clearAccount();
    }

    @Override
    public void login(Activity activity, LoginListener loginListener) {
        // Only records the listener; the actual login flow is left to subclasses.
        ResultCallback.getInstance().setLoginListener(loginListener);
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void realNameAuth(UserInfo userInfo) {
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {
    }

    @Override
    public void showRealNameAuthFailureTip(Activity activity, UserInfo userInfo) {
    }

    @Override
    public void switching() {
    }

    @Override
    public void logout(Activity activity, LogoutListener logoutListener) {
        // Only records the listener; UserProxy reads it back from ResultCallback right after
        // calling this.
        ResultCallback.getInstance().setLogoutListener(logoutListener);
    }

    /**
     * 显示加载中数据框
     */
    public void showLoadingDialog() {
        Activity activity = JYSDK.getInstance().getContextActivity();
        // With no context activity, both show and remove do nothing at all.
        if(activity != null){
            activity.runOnUiThread(() -> displayLoadingDialog(activity));
        }
    }
    private void displayLoadingDialog(Activity activity) {
        // Reusing an existing dialog keeps repeated show calls from stacking several dialogs.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showDialog(ResourcesUtils.getStringFromResources(activity, "jy_sdk_loading_tip"));
    }

    /**
     * 移除加载中数据框
     */
    public void removeLoadingDialog() {
        Activity activity = JYSDK.getInstance().getContextActivity();
        if(activity != null) {
            activity.runOnUiThread(this::dismissLoadingDialog);
        }
    }
    private void dismissLoadingDialog() {
        // The null check makes removal idempotent: a second removal without a show in between does
        // nothing.
        if(loadingDialog != null) {
            loadingDialog.removeOnBackPressedListener();
            loadingDialog.removeDiaog();
            loadingDialog = null;
        }
    }

}
