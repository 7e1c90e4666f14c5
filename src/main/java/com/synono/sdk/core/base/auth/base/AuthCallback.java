package com.synono.sdk.core.base.auth.base;

/**
 * The result of one login or share request: the pay stack's callback, with login and share
 * success added.
 */
public abstract class AuthCallback extends com.synono.sdk.core.pay.base.auth.base.AuthCallback {

    /**
     * 登录成功
     */
    public void onSuccessForLogin(UserInfoForThird userInfoForThird) {

    }

    /**
     * 分享成功
     */
    public void onSuccessForShare() {

    }
}
