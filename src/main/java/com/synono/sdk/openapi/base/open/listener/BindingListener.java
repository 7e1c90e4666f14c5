/*
 * Told the outcome of an account binding, then its end.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

public interface BindingListener {

    void onBindingSuccess(UserInfo userInfo);

    void onBindingFailure(int code, String msg);

    void onBindingFinish(UserInfo userInfo);
}
