/*
 * Reports how a share request ended: success, failure with a code and message, or cancel.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface ShareListener {

    void onShareSuccess();

    void onShareFailure(int code, String msg);

    void onShareCancel();
}
