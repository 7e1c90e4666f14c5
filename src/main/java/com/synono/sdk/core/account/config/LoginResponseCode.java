package com.synono.sdk.core.account.config;

/**
 * Description：登录接口返回码配置类
 */
public class LoginResponseCode {

    /**
     * token过期码
     */
    public static final int EXPIRED_TOKEN = 1002;
    /**
     * token无效码
     */
    public static final int INVALID_TOKEN = 1003;
    /**
     * 手机号已经发生变更码
     */
    public static final int MOBILE_HAS_CHANGE = 1068;
    /**
     * 未成年退出游戏码
     */
    public static final int UNDER_AGE = 1069;

}
