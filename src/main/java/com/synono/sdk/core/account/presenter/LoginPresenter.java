/*
 * Runs the login flows and the exit dialog for under-age players. The flows are open-ID or
 * user-name and password login, login from a saved user record, and phone verification-code login.
 * Each login method shows loading and builds a parameter map passed through the inherited
 * assignBaseParams. It then sends the map through LoginApiManager or the CommonApiManager
 * singleton. The callback hides loading, notifies the attached view, then notifies the global
 * LoginListener from ResultCallback if one is registered. The exit dialog is held in a static
 * field shared by all instances, so a second call while it is showing does nothing.
 */
package com.synono.sdk.core.account.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.config.AccountConfig;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关Presenter主类
 *
 */
public class LoginPresenter extends CoreBasePresenter<LoginContract.View> implements LoginContract.Presenter {

    /**
     * 登录相关接口管理类
     */
    public LoginApiManager mLoginApiManager;

    /**
     * 未成年需要退出游戏时显示的View
     */
    public static ConfirmDialog mConfirmDialog;

    public LoginPresenter(LoginApiManager loginApiManager) {
        super();
        mLoginApiManager = loginApiManager;
    }

    @Override
    public void cancelLogin() {
        mLoginApiManager.cancelLogin();
    }

    @Override
    public void cancelLoginByRecords() {
        // loginByRecords sends its request through the CommonApiManager singleton, not
        // mLoginApiManager, so cancelling it has to go to that singleton too.
        CommonApiManager.getInstance().cancelGetUserInfo();
    }

    @Override
    public void cancelLoginByVerCode() {
        mLoginApiManager.cancelLoginByVerCode();
    }

    @Override
    public void login(Context context, String openId, String unionId, String nickName, String avatarUrl,
                      int loginType, String phoneNumber, String userName, String pwd) {
        if (mView != null) {
            mView.showLoading();
        }
        // The map always holds the same eight keys regardless of login type, with null values for
        // unused fields. loginType is sent as a string and is reused in onSuccess to tag the
        // UserInfo.
        Map<String, String> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nickname", nickName);
        params.put("avatar", avatarUrl);
        params.put("type", String.valueOf(loginType));
        params.put("mobile", phoneNumber);
        params.put("password", pwd);
        params.put("user_id", userName);
        mLoginApiManager.login(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                // The view is notified before the global listener, and both receive the same
                // UserInfo instance.
                UserInfo userInfo = UserInfo.createUserInfo(loginType, map);
                if (mView != null) {
                    mView.loginSuccess(userInfo);
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (mView != null) {
                    mView.loginFail(code, throwable.getMessage());
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginFailure(code, throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void loginByRecords(UserInfo userInfo) {
        // A null record is dropped silently: no loading is shown and neither the view nor the
        // listener hears back.
        if (userInfo == null) {
            return;
        }
        if (mView != null) {
            mView.showLoading();
        }

        Map<String, String> params = new HashMap<>();
        // The only extra parameter is the fixed AccountConfig value; the saved record's own token
        // is passed to getUserInfo separately.
        params.put("refresh_token", AccountConfig.REFRESH_TOKEN_FOR_AUTO_LOGIN);
        CommonApiManager.getInstance().getUserInfo(userInfo.getToken(), assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                // This flow always builds the UserInfo with login type 4, whatever type the saved
                // record had; the response map supplies the rest.
                UserInfo userInfo = UserInfo.createUserInfo(4, result);
                if (mView != null) {
                    mView.loginSuccess(userInfo);
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {

                if(code == 1002 || code == 1003 || code == 1068){
                    // Here userInfo is the saved record passed into loginByRecords, not the local
                    // built in onSuccess. For codes 1002, 1003 and 1068 it is deleted through
                    // UserDBHelper; for any other code it is kept.
                    UserDBHelper.deleteUserInfo(userInfo);
                }

                if (mView != null) {
                    mView.loginFail(code, throwable.getMessage());
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                // Code -1002 reaches the listener as a cancel instead of a failure, although the
                // view has already received loginFail with that code.
                if (code == -1002 && loginListener != null) {
                    loginListener.onLoginCancel();
                } else if (loginListener != null) {
                    loginListener.onLoginFailure(code, throwable.getMessage());
                }
            }
        });


    }

    @Override
    public void loginByVerCode(String phoneNumber, String verCode) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("code", verCode);
        mLoginApiManager.loginByVerCode(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                // Verification-code login always tags the UserInfo with type 5, the same value
                // RegisterPresenter uses after sign-up.
                UserInfo userInfo = UserInfo.createUserInfo(5, map);
                if (mView != null) {
                    mView.loginSuccess(userInfo);
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (mView != null) {
                    mView.loginFail(code, throwable.getMessage());
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginFailure(code, throwable.getMessage());
                }
            }
        });
    }

    /**
     * 弹出未成年防沉迷
     *
     */
    @Override
    public void showUnderAgeExitGameView(Activity activity, String message) {
        // With a null activity nothing is shown and the message is dropped.
        if( activity != null ) {
            // The null check, creation and show all run on the UI thread. Two calls made from
            // worker threads therefore run one after the other, and the second sees the first
            // dialog and returns.
            activity.runOnUiThread(() -> {
                // 防止重复弹出
                if( mConfirmDialog != null ) {
                    return;
                }

                // 调整视图样式与文本
                mConfirmDialog = new ConfirmDialog.Builder(activity)
                        .setTitle(null)
                        .setMsg(message)
                        .setMsgLineSpacing(1.2f, 1.2f)
                        .setMsgGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                        .setConfirmText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_i_known"))
                        .setCancelButtonVisible(View.GONE)
                        .setConfirmClick(view -> {
                            // 点击我知道了按钮之后
                            JYBridge.getInstance().logout(activity);
                        })
                        .build();
                // Clearing the static field on dismiss lets a later call show the dialog again;
                // without it the guard above would block every future dialog.
                mConfirmDialog.setOnDismissListener(dialog -> mConfirmDialog = null);
                mConfirmDialog.show();
            });
        }
    }

}
