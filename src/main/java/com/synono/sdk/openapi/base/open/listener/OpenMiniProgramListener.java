/*
 * Told the outcome of opening a mini program.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface OpenMiniProgramListener {

    void onSuccess(String extMsg);

    void onFailure(int code, String msg);

    void onCancel();
}
