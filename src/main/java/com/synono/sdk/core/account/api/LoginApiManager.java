/*
 * Posts account-password and verification-code logins to their fixed endpoints through
 * BaseApiManager's POST helper with no extra headers, and cancels each by passing the same URL to
 * cancelHttpRequest. A single lazily created instance is shared through getInstance.
 */
package com.synono.sdk.core.account.api;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.Map;

/**
 * Description：登录接口管理器
 */
public class LoginApiManager extends BaseApiManager {
    public static volatile LoginApiManager manager;

    /**
     * Double-checked lazy singleton; the repeated null check inside the lock stops racing threads
     * from each building an instance.
     */
    public static LoginApiManager getInstance() {
        if (manager == null) {
            synchronized (LoginApiManager.class) {
                if (manager == null) {
                    manager = new LoginApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 账号登录接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void login(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        createHttpPostObservable("https://sdk-account.example/api/v2/account/account_login", requestParam, null, observer);
    }

    /**
     * 取消账号登录接口
     */
    public void cancelLogin() {
        // Must name exactly the URL used in login, since that string is all cancelHttpRequest
        // receives.
        cancelHttpRequest("https://sdk-account.example/api/v2/account/account_login");
    }

    /**
     * 验证码登录接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void loginByVerCode(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        createHttpPostObservable("https://sdk-account.example/api/v2/account/mobile_login", requestParam, null, observer);
    }

    /**
     * 取消验证码登录接口
     */
    public void cancelLoginByVerCode() {
        // Paired with loginByVerCode by the identical URL string.
        cancelHttpRequest("https://sdk-account.example/api/v2/account/mobile_login");
    }

}
