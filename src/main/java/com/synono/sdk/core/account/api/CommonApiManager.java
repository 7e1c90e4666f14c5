/*
 * Calls the account service's fixed endpoints for temporary visitor accounts, user info,
 * verification codes and real-name anti-addiction submission, each through BaseApiManager's GET or
 * POST helper. Most calls pair with a cancel that passes the same URL to cancelHttpRequest. It
 * also overrides assignBaseParams to stamp a parameter map with pid, uuid, time and an MD5 sign. A
 * single instance is shared through getInstance.
 */
package com.synono.sdk.core.account.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.Map;

/**
 * Description：通用接口管理器
 */
public class CommonApiManager extends BaseApiManager {
    public static volatile CommonApiManager manager;

    /**
     * Double-checked lazy singleton; the inner null check keeps racing threads from building two
     * instances.
     */
    public static CommonApiManager getInstance() {
        if (manager == null) {
            synchronized (CommonApiManager.class) {
                if (manager == null) {
                    manager = new CommonApiManager();
                }
            }
        }
        return manager;
    }

    @Override
    public Map<String, String> assignBaseParams(Map<String, String> requestParam) {
        if (requestParam != null) {
            Context context = AppUtils.getContext();
            // 获取SDK配置中的pid
            String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
            String uuid = UUIDUtils.getUUID(context);
            long timeStamp = TimeUtils.getTimeStamp();
            // The sign is the MD5 of pid, uuid, a fixed key and the timestamp joined in that
            // order; for pid "12", uuid "ab" and timestamp 5000 the hashed text is "12ab", then
            // the key, then "5000". Changing the order or any part changes the sign.
            String sign = MD5Utils.getMD5Str(pid + uuid + "YOUR_SIGN_SECRET" + timeStamp);
            requestParam.put("pid", pid);
            requestParam.put("uuid", uuid);
            // The t value is the same timestamp that went into the sign, so it is read once and
            // reused for both.
            requestParam.put("t", String.valueOf(timeStamp));
            requestParam.put("sign", sign);
        }
        return requestParam;
    }

    /**
     * 获取临时游客信息接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void getTempAccount(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        // Sends no headers, unlike getUserInfo and realNameAuth.
        createHttpGetObservable("https://sdk-account.example/api/v2/account/temp_account", requestParam, null, observer);
    }

    /**
     * 获取用户信息接口
     *
     * @param token        token值
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void getUserInfo(String token, Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        Map<String, String> headers = new ArrayMap<>();
        // Uses the token passed in rather than the current user's, and adds the header without
        // checking it.
        headers.put("Authorization", "Bearer " + token);
        createHttpGetObservable("https://sdk-account.example/api/v2/account/info", requestParam, headers, observer);
    }

    /**
     * 取消获取用户信息接口
     */
    public void cancelGetUserInfo() {
        cancelHttpRequest("https://sdk-account.example/api/v2/account/info");
    }

    /**
     * 发送验证码接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void sendVerifyCode(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        createHttpPostObservable("https://sdk-account.example/api/v2/verification_codes", requestParam, null, observer);
    }

    /**
     * 取消发送验证码接口
     */
    public void cancelSendVerifyCode() {
        cancelHttpRequest("https://sdk-account.example/api/v2/verification_codes");
    }

    /**
     * 实名认证并做防沉迷接口
     *
     * @param requestParam 请求参数
     * @param observer     请求回调
     */
    public void realNameAuth(Map<String, String> requestParam, HttpResultObserver<Map<String, String>> observer) {
        Map<String, String> headers = new ArrayMap<>();
        UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (!(currentUserInfo == null || TextUtils.isEmpty(currentUserInfo.getToken()))) {
            headers.put("Authorization", "Bearer " + currentUserInfo.getToken());
        }
        createHttpPostObservable("https://sdk-account.example/api/v2/fcm/commit", requestParam, headers, observer);
    }

    /**
     * 取消实名认证并做防沉迷接口
     */
    public void cancelRealNameAuth() {
        cancelHttpRequest("https://sdk-account.example/api/v2/fcm/commit");
    }

}
