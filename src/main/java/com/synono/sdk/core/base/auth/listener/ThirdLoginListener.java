package com.synono.sdk.core.base.auth.listener;

import android.os.Bundle;

/**
 * A WeChat or QQ login's result. onSuccess's bundle holds openid, unionid, nickname, sex,
 * country, province, city and headimgurl. onFinish follows onFailure and onCancel.
 */
public interface ThirdLoginListener {

    void onSuccess(Bundle bundle);

    void onFailure(int code, String msg);

    void onCancel();

    void onFinish();
}
