/*
 * Told whether permissions were granted, or which were denied.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface PermissionListener {

    void onSuccess();

    void onFailure(String[] deniedPermissions);
}
