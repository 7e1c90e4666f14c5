/*
 * Told whether a logout succeeded or failed.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutFailure(int code, String msg);
}
