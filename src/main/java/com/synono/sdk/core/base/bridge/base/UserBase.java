/*
 * Declares the account operations that JYBridge exposes and IUserProxy and UserProxy implement. It
 * covers login, logout and account cancel, phone binding, real-name checks, account switching and
 * the temporary user id.
 */
package com.synono.sdk.core.base.bridge.base;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * The two logout overloads differ only by the listener argument, and implementations handle them
 * separately.
 */
public interface UserBase {

    /**
     * 绑定手机
     */
    void binding(UserInfo userInfo);

    /**
     * 清除账号相关数据
     */
    void clearAccount();

    /**
     * 获取临时账号id
     */
    String getTempUserId();

    /**
     * 登录
     */
    void login(Activity activity, LoginListener loginListener);

    /**
     * 退出登录
     */
    void logout(Activity activity);

    /**
     * 实名认证
     */
    void realNameAuth(UserInfo userInfo);

    /**
     * 显示关于微信登录提示框
     */
    void showAboutWXLoginTip(Activity activity);

    /**
     * 显示实名认证失败提示
     */
    void showRealNameAuthFailureTip(Activity activity, UserInfo userInfo);

    /**
     * 切换账号
     */
    void switching();

    /**
     * 注销账号
     */
    void logout(Activity activity, LogoutListener logoutListener);

}
