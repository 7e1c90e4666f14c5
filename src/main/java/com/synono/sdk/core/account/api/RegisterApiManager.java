/*
 * Posts a registration request to a fixed endpoint through BaseApiManager's POST helper without
 * extra headers, and cancels it by handing the same URL to cancelHttpRequest; one instance is
 * shared through getInstance.
 */
package com.synono.sdk.core.account.api;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.Map;

/**
 * Description：注册接口管理器
 */
public class RegisterApiManager extends BaseApiManager {
    public static volatile RegisterApiManager manager;

    /**
     * Lazy singleton with double-checked locking; volatile on the field lets other threads see the
     * fully built instance.
     */
    public static RegisterApiManager getInstance() {
        if (manager == null) {
            synchronized (RegisterApiManager.class) {
                if (manager == null) {
                    manager = new RegisterApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 注册接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void register(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        createHttpPostObservable("https://sdk-account.example/api/v2/account/mobile_register", requestParam, null, observer);
    }

    /**
     * 取消注册接口
     */
    public void cancelRegister() {
        cancelHttpRequest("https://sdk-account.example/api/v2/account/mobile_register");
    }

}
