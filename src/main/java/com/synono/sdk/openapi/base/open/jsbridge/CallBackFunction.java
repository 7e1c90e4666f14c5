/*
 * Receives one string reply for a bridge call.
 */
package com.synono.sdk.openapi.base.open.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
