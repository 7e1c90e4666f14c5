/*
 * Told the outcome of a real-name check, then its end.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

public interface RealNameAuthListener {

    void onRealNameAuthSuccess();

    void onRealNameAuthFailure(int code, String msg);

    void onRealNameAuthFinish(UserInfo userInfo);
}
