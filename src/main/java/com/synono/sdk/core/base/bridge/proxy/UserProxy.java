/*
 * Drives the SDK's account flow on top of IUserProxy. login stores the listener and, when the app
 * info enables visitor login, fetches a temporary account id behind the loading dialog before
 * continuing. Otherwise it continues straight to startLogin. startLogin and switching read the
 * saved users from UserDBHelper and pick a dialog. It is LoginTransferDialog for a normal login
 * and LoginByRecordsDialog after a logout or on switching. It falls back to LoginDialog when there
 * are no saved users or the read fails. Both logout overloads set isLogouted, so the next login is
 * treated as a switch.
 */
package com.synono.sdk.core.base.bridge.proxy;

import android.app.Activity;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.view.AboutWXLoginTipDialog;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.account.view.RealNameAuthFailureTipDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProxy extends IUserProxy {

    public boolean hasShowed = false;
    public boolean isLogouted = false; //是否退出登录
    /**
     * Null until a visitor-login fetch runs. After that it holds the response's user_id value, or
     * an empty string after a failed fetch.
     */
    public String tempUserId; //临时账号id标识

    public UserProxy() {
        super();
    }

    @Override
    public void binding(UserInfo userInfo) {
        super.binding(userInfo);
        LogUtils.d("绑定手机");
        BindingMobileDialog.getInstance().setUserInfo(userInfo).show();
    }

    @Override
    public void clearAccount() {
        super.clearAccount();
    }

    @Override
    public String getTempUserId() {
        return tempUserId;
    }

    @Override
    public void login(Activity activity, LoginListener loginListener) {
        super.login(activity, loginListener);
        LogUtils.d("开始登录");
        if (AppInfoHelper.getInstance().getAppInfo().isOpenVisitorLogin()) {//开启游客登录
            showLoadingDialog();
            HashMap<String, String> params = new HashMap<>();
            CommonApiManager.getInstance().getTempAccount(CommonApiManager.getInstance().assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {

                @Override
                public void onFailure(int code, Throwable throwable) {
                    LogUtils.e(String.format("获取临时账号信息失败：code：%s | error：%s", code, throwable.getMessage()));
                    // Set to empty on failure, so getTempUserId does not keep an id from an
                    // earlier successful fetch.
                    tempUserId = "";
                }

                @Override
                public void onFinish() {
                    removeLoadingDialog();
                    startLogin();
                }

                @Override
                public void onSuccess(Map<String, String> data) {
                    LogUtils.d(String.format("获取临时账号信息成功：%s", data));
                    if (data != null && !data.isEmpty()) {
                        // If the map has no user_id entry, tempUserId becomes null. An empty or
                        // null map leaves the previous value untouched.
                        tempUserId = data.get("user_id");
                    }
                }

            });
        } else {
            startLogin();
        }
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        LogUtils.i("SDK内退出登录");
        // Read and reset by startLogin, so only the next login after this logout becomes a switch.
        isLogouted = true;//退出登录标记
        try {
            // Reports to whichever logout listener ResultCallback last stored. If onLogoutSuccess
            // throws, the same listener gets onLogoutFailure with code -1 and the exception
            // message.
            ResultCallback.getInstance().getLogoutListener().onLogoutSuccess();
        } catch (Exception e) {
            ResultCallback.getInstance().getLogoutListener().onLogoutFailure(-1, e.getMessage());
        }
    }

    @Override
    public void realNameAuth(UserInfo userInfo) {
        super.realNameAuth(userInfo);
        LogUtils.d("实名认证");
        RealNameAuthDialog.getInstance().setUserInfo(userInfo).show();
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {
        super.showAboutWXLoginTip(activity);
        AboutWXLoginTipDialog.getInstance(activity).show();
    }

    @Override
    public void showRealNameAuthFailureTip(Activity activity, UserInfo userInfo) {
        super.showRealNameAuthFailureTip(activity, userInfo);
        RealNameAuthFailureTipDialog.getInstance(activity).setUserInfo(userInfo).show();
    }

    @Override
    public void switching() {
        super.switching();
        LogUtils.i("切换账号");
        // Switching always uses the saved-records dialog when users exist, whatever isLogouted
        // holds.
        UserDBHelper.getUserInfoList(new InnerGetUserInfoListListener(ACTION_TYPE_OF_SWITCHING));
    }

    @Override
    public void logout(Activity activity, LogoutListener logoutListener) {
        super.logout(activity, logoutListener);
        LogUtils.i("注销账号");
        isLogouted = true;//退出登录标记
        try {
            ResultCallback.getInstance().getLogoutListener().onLogoutSuccess();
        } catch (Exception e) {
            ResultCallback.getInstance().getLogoutListener().onLogoutFailure(-1, e.getMessage());
        }
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // Example: logout, then login gives isLogouted true, which makes actionType 2 and opens
        // LoginByRecordsDialog. A further login without another logout gives actionType 1 and
        // opens LoginTransferDialog.
        int actionType = ACTION_TYPE_OF_LOGIN;
        if (isLogouted) { //判断账号是否退出
            isLogouted = false;
            actionType = ACTION_TYPE_OF_SWITCHING;
        }
        UserDBHelper.getUserInfoList(new InnerGetUserInfoListListener(actionType));
    }

    /**
     * 获取用户信息列表监听事件的内部实现类
     */
    public class InnerGetUserInfoListListener implements UserDBHelper.GetUserInfoListListener {

        public int actionType; //操作类型

        public InnerGetUserInfoListListener(int actionType) {
            this.actionType = actionType;
            // Account data in ResultCallback is cleared as soon as the listener is built, before
            // the saved users are read, so every login or switch starts with the account cleared.
            ResultCallback.getInstance().clearAccount();
        }

        @Override
        public void onFailure(Throwable throwable) {
            LoginDialog.getInstance().show();
        }

        @Override
        public void onSuccess(List<UserInfo> userInfos) {
            // With no saved users, the full login dialog is shown whatever the action type.
            if (userInfos == null || userInfos.isEmpty()) {
                LoginDialog.getInstance().show();
                return;
            }
            switch (actionType) {
                case ACTION_TYPE_OF_LOGIN:
                    LoginTransferDialog.getInstance().setDatas(userInfos).show();
                    break;
                case ACTION_TYPE_OF_SWITCHING:
                    LoginByRecordsDialog.getInstance().setDatas(userInfos).show();
                    break;
                // The shown callers pass only 1 or 2; any other value falls back to the full login
                // dialog.
                default:
                    LoginDialog.getInstance().show();
                    break;
            }
        }

    }

}
