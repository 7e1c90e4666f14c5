/*
 * Posts a password reset and a verification-code check to fixed endpoints through BaseApiManager's
 * POST helper, neither with extra headers, and cancels each by giving cancelHttpRequest the same
 * URL. A single lazily created instance is shared through getInstance.
 */
package com.synono.sdk.core.account.api;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.Map;

/**
 * Description：重置密码接口管理器
 */
public class ResetPasswordApiManager extends BaseApiManager {
    public static volatile ResetPasswordApiManager manager;

    /**
     * Double-checked lazy singleton; the inner null check keeps two racing threads from
     * constructing separate instances.
     */
    public static ResetPasswordApiManager getInstance() {
        if (manager == null) {
            synchronized (ResetPasswordApiManager.class) {
                if (manager == null) {
                    manager = new ResetPasswordApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 重置密码接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void resetPasssword(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        createHttpPostObservable("https://sdk-account.example/api/v2/account/edit_password", requestParam, null, observer);
    }

    /**
     * 取消重置密码接口
     */
    public void cancelResetPassword() {
        cancelHttpRequest("https://sdk-account.example/api/v2/account/edit_password");
    }

    /**
     * 验证接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void verify(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        // Each cancel method must repeat its request's URL exactly, since the URL is the only
        // thing cancelHttpRequest is given.
        createHttpPostObservable("https://sdk-account.example/api/v2/verification_codes/check_code", requestParam, null, observer);
    }

    /**
     * 取消验证接口
     */
    public void cancelVerify() {
        cancelHttpRequest("https://sdk-account.example/api/v2/verification_codes/check_code");
    }

}
