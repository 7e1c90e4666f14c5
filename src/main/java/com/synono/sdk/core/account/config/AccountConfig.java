package com.synono.sdk.core.account.config;

/**
 * Description：Account模块配置类
 */
public class AccountConfig {

    /**
     * 刷新token用途：获取用户信息
     */
    public static final String REFRESH_TOKEN_FOR_GET_USER_INFO = "0";
    /**
     * 刷新token用途：自动登录成功返回的token
     */
    public static final String REFRESH_TOKEN_FOR_AUTO_LOGIN = "1";

}
