package com.tencent.tauth;

/**
 * STAND-IN for the QQ open SDK's listener (the SDK is not served here): the answer of one
 * request to the QQ app.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
