/*
 * Sends a bind request to a caller-supplied URL through BaseApiManager's POST helper, attaching a
 * bearer token from the current user when there is one. A single lazily created instance is shared
 * through getInstance.
 */
package com.synono.sdk.core.account.api;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.Map;

/**
 * Description：绑定接口管理器
 */
public class BindingApiManager extends BaseApiManager {
    public static volatile BindingApiManager manager;

    /**
     * Lazily builds the single instance; the null check is repeated inside the lock so two racing
     * threads cannot both construct one.
     */
    public static BindingApiManager getInstance() {
        if (manager == null) {
            synchronized (BindingApiManager.class) {
                if (manager == null) {
                    manager = new BindingApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 绑定接口
     *
     * @param requestUrl   请求地址
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void binding(String requestUrl, Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        // A missing user or an empty token leaves this map empty rather than null, so the request
        // goes out with no Authorization header.
        Map<String, String> headers = new ArrayMap<>();
        UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (!(currentUserInfo == null || TextUtils.isEmpty(currentUserInfo.getToken()))) {
            headers.put("Authorization", "Bearer " + currentUserInfo.getToken());
        }
        createHttpPostObservable(requestUrl, requestParam, headers, observer);
    }
}
