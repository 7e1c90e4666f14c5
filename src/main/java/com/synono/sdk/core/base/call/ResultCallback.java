/*
 * Funnels the results of login, logout, account binding and real-name verification onto the main
 * thread and hands them to the host app. SDK code gets the inner listeners through the getters.
 * Each of their callbacks logs, packs its data into a Message (a UserInfo as obj, or a code and
 * text in a Bundle) and posts it to mainHandler. The handler calls the listener the host set
 * through the matching setter; for login and logout it falls back to the global listener with a
 * numeric result code. Login success may first detour through real-name verification or binding,
 * whose finish messages report the login later.
 */
package com.synono.sdk.core.base.call;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.core.base.view.slideview.XSlideView;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.helper.WebSocketHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;

/**
 * 登录、支付、注销账号等接口的回调
 */
public class ResultCallback {
    /**
     * Eagerly created shared instance returned by getInstance. The inner listeners and the handler
     * live on it, so SDK code and host setters must reach this same object.
     */
    public static volatile ResultCallback resultCallback = new ResultCallback();
    /**
     * Set true as soon as a login success message is handled, even before any real-name or binding
     * detour. Only clearAccount sets it false, and showFloatView checks it.
     */
    public boolean isLogined;

    /**
     * These are final instance fields with constant initializers, which makes them compile-time
     * constants in Java and lets the handler use them as case labels.
     */
    public final int MSG_OF_LOGIN_SUCCESS = 1001;
    public final int MSG_OF_LOGIN_FAIL = 1002;
    public final int MSG_OF_LOGIN_CANCEL = 1003;
    public final int MSG_OF_PAY_SUCCESS = 2001;
    public final int MSG_OF_PAY_FAIL = 2002;
    public final int MSG_OF_PAY_CANCEL = 2003;
    public final int MSG_OF_PAY_VIEW_DISMISS = 2004;
    public final int MSG_OF_LOGOUT_SUCCESS = 3001;
    public final int MSG_OF_LOGOUT_FAIL = 3002;
    public final int MSG_OF_BINDING_SUCCESS = 4001;
    public final int MSG_OF_BINDING_FAIL = 4002;
    public final int MSG_OF_BINDING_FINISH = 4003;
    public final int MSG_OF_REAL_NAME_AUTH_SEND_SUCCESS = 5001;
    public final int MSG_OF_REAL_NAME_AUTH_SEND_FAIL = 5002;
    public final int MSG_OF_REAL_NAME_AUTH_SEND_FINISH = 5003;
    /**
     * Bundle keys the failure callbacks use to carry the error code and text to the handler.
     */
    public final String CODE = "code";
    public final String MSG = "msg";

    /**
     * Host-supplied receivers set through the setters. When one is null, login and logout results
     * go to the global listener instead, while binding and real-name results are dropped.
     */
    public LoginListener loginListener;
    public LogoutListener logoutListener;
    public BindingListener bindingListener;
    public RealNameAuthListener realNameAuthListener;
    /**
     * Bound to the main looper, so every host callback below runs on the UI thread, whichever
     * thread called an inner listener.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Fetched again for each message, so a global listener set later is still reached.
            SDKGlobalListener innerSDKGlobalListener = SDKGlobalListenerHelper.getInstance().getInnerSDKGlobalListener();
            int msgWhat = msg.what;
            int code = -1;
            String message = "";
            // Message.getData lazily creates an empty Bundle, so for messages posted without data,
            // code becomes 0 and message null rather than -1 and empty.
            Bundle bundle = msg.getData();
            if (bundle != null) {
                code = bundle.getInt(CODE);
                message = bundle.getString(MSG);
            }
            UserInfo userInfo = null;
            Object obj = msg.obj;
            // Any message carrying a non-null UserInfo (login success, binding success or finish,
            // real-name finish) first notifies the global listener with -1000, before the per-type
            // handling.
            if (obj instanceof UserInfo) {
                userInfo = (UserInfo) obj;
                if (null != innerSDKGlobalListener) {
                    innerSDKGlobalListener.onResult(-1000, userInfo, SDKGlobalListener.Error.Builder.create().build());
                }
            }
            switch (msgWhat) {
                case MSG_OF_LOGIN_SUCCESS:
                    // The socket connection and the login flag are set even when the code below
                    // breaks off into real-name verification or binding.
                    WebSocketHelper.getInstance().connect();
                    isLogined = true;
                    // A rule of 0 skips this check. Otherwise status 0 starts verification and
                    // status 2 shows the failure tip, and both break without reporting login
                    // success; the real-name finish message reports it later.
                    if (null != userInfo && AppInfoHelper.getInstance().getAppInfo().getRealnameSubmitRule() != 0) {
                        if (userInfo.getRealNameAuthStatus() == 0) {
                            JYBridge.getInstance().realNameAuth(userInfo);
                            break;
                        } else if (userInfo.getRealNameAuthStatus() == 2) {
                            JYBridge.getInstance().showRealNameAuthFailureTip(JYSDK.getInstance().getContextActivity(), userInfo);
                            break;
                        }
                    }
                    Activity activity = JYSDK.getInstance().getContextActivity();
                    // Stays false when there is no activity, which lets a visitor without a mobile
                    // be sent to binding.
                    boolean isFirstLaunch = false;
                    if (null != activity) {
                        isFirstLaunch = SPUtils.getInstance(activity).getBoolean("jy_sdk_app_is_first_launch", true);
                    }
                    // Example: the very first visitor login without a mobile reads the default
                    // true, so it reports success and stores false. The next such login reads
                    // false and goes to binding, whose finish message reports the login.
                    if (null != userInfo && userInfo.isVisitor() && TextUtils.isEmpty(userInfo.getMobile()) && !isFirstLaunch) {
                        JYBridge.getInstance().binding(userInfo);
                    } else {
                        SPUtils.getInstance(activity).putBoolean("jy_sdk_app_is_first_launch", false);
                        if (null != loginListener) {
                            loginListener.onLoginSuccess(userInfo);
                        } else if (null != innerSDKGlobalListener) {
                            innerSDKGlobalListener.onResult(2000, UserInfo.createUserData(userInfo), SDKGlobalListener.Error.Builder.create().build());
                        }
                        // Closing before showing rebuilds the floating view for the new user;
                        // showFloatView does show it because isLogined was set above.
                        closeFloatView();
                        showFloatView();
                    }
                    break;
                case MSG_OF_LOGIN_FAIL:
                    // State is cleared before the host hears of the failure, so inside its
                    // callback there is no current user and isLogined is false.
                    clearAccount();
                    if (null != loginListener) {
                        loginListener.onLoginFailure(code, message);
                    } else if (null != innerSDKGlobalListener) {
                        innerSDKGlobalListener.onResult(2001, null, SDKGlobalListener.Error.Builder.create().setErrorCode(code).setErrorMsg(message).build());
                    }
                    break;
                // Cancel clears no state, unlike failure, so an earlier login stays in place.
                case MSG_OF_LOGIN_CANCEL:
                    if (null != loginListener) {
                        loginListener.onLoginCancel();
                    } else if (null != innerSDKGlobalListener) {
                        innerSDKGlobalListener.onResult(2002, null, SDKGlobalListener.Error.Builder.create().build());
                    }
                    break;
                case MSG_OF_LOGOUT_SUCCESS:
                    clearAccount();
                    if (null != logoutListener) {
                        logoutListener.onLogoutSuccess();
                    } else if (null != innerSDKGlobalListener) {
                        innerSDKGlobalListener.onResult(3000, null, SDKGlobalListener.Error.Builder.create().build());
                    }
                    break;
                // A logout failure also leaves the account and login flag as they were.
                case MSG_OF_LOGOUT_FAIL:
                    if (null != logoutListener) {
                        logoutListener.onLogoutFailure(code, message);
                    } else if (null != innerSDKGlobalListener) {
                        innerSDKGlobalListener.onResult(3001, null, SDKGlobalListener.Error.Builder.create().setErrorCode(code).setErrorMsg(message).build());
                    }
                    break;
                // Binding and real-name results have no global fallback; without a host listener
                // they are only logged by the inner listener.
                case MSG_OF_BINDING_SUCCESS:
                    if (null != bindingListener) {
                        bindingListener.onBindingSuccess(userInfo);
                    }
                    break;
                case MSG_OF_BINDING_FAIL:
                    if (null != bindingListener) {
                        bindingListener.onBindingFailure(code, message);
                    }
                    break;
                // Completes the login that the visitor branch of login success held back. It
                // reports login success, refreshes the floating view, and only then tells the
                // binding listener.
                case MSG_OF_BINDING_FINISH:
                    if (null != loginListener) {
                        loginListener.onLoginSuccess(userInfo);
                    } else if (null != innerSDKGlobalListener) {
                        innerSDKGlobalListener.onResult(2000, UserInfo.createUserData(userInfo), SDKGlobalListener.Error.Builder.create().build());
                    }
                    closeFloatView();
                    showFloatView();
                    if (null != bindingListener) {
                        bindingListener.onBindingFinish(userInfo);
                    }
                    break;
                case MSG_OF_REAL_NAME_AUTH_SEND_SUCCESS:
                    if (null != realNameAuthListener) {
                        realNameAuthListener.onRealNameAuthSuccess();
                    }
                    break;
                case MSG_OF_REAL_NAME_AUTH_SEND_FAIL:
                    if (null != realNameAuthListener) {
                        realNameAuthListener.onRealNameAuthFailure(code, message);
                    }
                    break;
                // Same completion as binding finish, for a login held back on the real-name path.
                case MSG_OF_REAL_NAME_AUTH_SEND_FINISH:
                    if (null != loginListener) {
                        loginListener.onLoginSuccess(userInfo);
                    } else if (null != innerSDKGlobalListener) {
                        innerSDKGlobalListener.onResult(2000, UserInfo.createUserData(userInfo), SDKGlobalListener.Error.Builder.create().build());
                    }
                    closeFloatView();
                    showFloatView();
                    if (null != realNameAuthListener) {
                        realNameAuthListener.onRealNameAuthFinish(userInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Declared after mainHandler because field initializers run in order. Each inner callback
     * replaces it with a fresh Message before sending, so it only holds the most recently posted
     * one.
     */
    public Message sendMessage = mainHandler.obtainMessage();

    public ResultCallback() {
    }

    /**
     * Returns the static instance, not one made through the public constructor.
     */
    public static ResultCallback getInstance() {
        return resultCallback;
    }

    /**
     * Handed to SDK code through getLoginListener; it posts results to mainHandler, which forwards
     * them to loginListener.
     */
    public LoginListener innerLoginListener = new LoginListener() {
        @Override
        public void onLoginSuccess(UserInfo u) {
            LogUtils.d("登录成功：" + u);
            // Only a user with a non-empty id is written to the user store, before posting, but
            // the message carries the user either way.
            if (null != u && !TextUtils.isEmpty(u.getUserId())) {
                UserDBHelper.updateUserInfo(u);
            }
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_LOGIN_SUCCESS;
            sendMessage.obj = u;
            sendMessage.sendToTarget();
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            LogUtils.e("登录失败：code：" + code + " | msg：" + msg);
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_LOGIN_FAIL;
            // The code and text travel under CODE and MSG, where the handler reads them back.
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, msg);
            sendMessage.setData(bundle);
            sendMessage.sendToTarget();
        }

        @Override
        public void onLoginCancel() {
            LogUtils.i("登录取消");
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_LOGIN_CANCEL;
            sendMessage.sendToTarget();
        }
    };
    /**
     * Logout results take the same route: they are posted here and delivered to logoutListener, or
     * to the global listener as 3000 or 3001.
     */
    public LogoutListener innerLogoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            LogUtils.d("注销账号成功！！！");
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_LOGOUT_SUCCESS;
            sendMessage.sendToTarget();
        }

        @Override
        public void onLogoutFailure(int code, String msg) {
            LogUtils.e("注销账号失败：code：" + code + " | msg：" + msg);
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_LOGOUT_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, msg);
            sendMessage.setData(bundle);
            sendMessage.sendToTarget();
        }
    };

    /**
     * Success and finish carry the user as obj, so both also trigger the -1000 global
     * notification.
     */
    public BindingListener innerBindingListener = new BindingListener() {
        @Override
        public void onBindingSuccess(UserInfo u) {
            LogUtils.d("绑定账号成功！！！");
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_BINDING_SUCCESS;
            sendMessage.obj = u;
            sendMessage.sendToTarget();
        }

        @Override
        public void onBindingFailure(int code, String msg) {
            LogUtils.e("绑定账号失败：code：" + code + " | msg：" + msg);
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_BINDING_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, msg);
            sendMessage.setData(bundle);
            sendMessage.sendToTarget();
        }

        @Override
        public void onBindingFinish(UserInfo u) {
            LogUtils.d("绑定账号结束！！！");
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_BINDING_FINISH;
            sendMessage.obj = u;
            sendMessage.sendToTarget();
        }
    };

    /**
     * Success and failure carry no user, so only the finish message triggers the -1000
     * notification and completes the held-back login.
     */
    public RealNameAuthListener innerRealNameAuthListener = new RealNameAuthListener() {
        @Override
        public void onRealNameAuthSuccess() {
            LogUtils.d("实名认证发送成功！！！");
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_REAL_NAME_AUTH_SEND_SUCCESS;
            sendMessage.sendToTarget();
        }

        @Override
        public void onRealNameAuthFailure(int code, String msg) {
            LogUtils.e("实名认证发送失败：code：" + code + " | msg：" + msg);
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_REAL_NAME_AUTH_SEND_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, msg);
            sendMessage.setData(bundle);
            sendMessage.sendToTarget();
        }

        @Override
        public void onRealNameAuthFinish(UserInfo u) {
            LogUtils.d("实名认证结束！！！");
            sendMessage = mainHandler.obtainMessage();
            sendMessage.what = MSG_OF_REAL_NAME_AUTH_SEND_FINISH;
            sendMessage.obj = u;
            sendMessage.sendToTarget();
        }
    };

    public void setBindingListener(BindingListener listener) {
        this.bindingListener = listener;
    }

    public void setLogoutListener(LogoutListener listener) {
        this.logoutListener = listener;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * Returns the inner forwarding listener, not the one given to setLoginListener: SDK code
     * reports through this one, and the host receives through the one it set.
     */
    public LoginListener getLoginListener() {
        return innerLoginListener;
    }

    public LogoutListener getLogoutListener() {
        return innerLogoutListener;
    }

    public BindingListener getBindingListener() {
        return innerBindingListener;
    }

    public RealNameAuthListener getRealNameAuthListener() {
        return innerRealNameAuthListener;
    }

    public void setRealNameAuthListener(RealNameAuthListener listener) {
        this.realNameAuthListener = listener;
    }

    public boolean isLogined() {
        return isLogined;
    }

    /**
     * Used on login failure and logout success. It closes the slide menu with animation, and
     * nobody is the current user any more.
     */
    public void clearAccount() {
        // Cleared first so that showFloatView does nothing until the next login success.
        isLogined = false;
        UserHelper.getInstance().setCurrentUserInfo(null);
        closeFloatView();
        closeSlideView(true);
    }

    public void showFloatView() {
        // Shown only while logged in; closeFloatView has no such guard.
        if (isLogined) {
            FloatViewHelper.getInstance().showFloat(JYSDK.getInstance().getContextActivity());
        }
    }

    public void closeFloatView() {
        FloatViewHelper.getInstance().closeFloat(JYSDK.getInstance().getContextActivity());
    }

    /**
     * Passes the activity and status listener straight to the slide helper.
     */
    public void showSlideView(Activity context, XSlideView.OnSlideViewStatusListener listener) {
        SlideViewHelper.getInstance().showSlideMenu(context, listener);
    }

    /**
     * isAnim goes straight to the helper; clearAccount passes true.
     */
    public void closeSlideView(boolean isAnim) {
        SlideViewHelper.getInstance().closeSlideMenu(isAnim);
    }
}
