/*
 * Told once SDK initialisation has succeeded.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface InitListener {

    void onInitSuccess();
}
