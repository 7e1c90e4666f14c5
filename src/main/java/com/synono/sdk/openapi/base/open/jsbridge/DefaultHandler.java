/*
 * BridgeWebView's fallback for page calls whose handler name is not registered.
 */
package com.synono.sdk.openapi.base.open.jsbridge;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

/**
 * Answers page calls to handler names nobody registered, with an empty reply.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.d("jsbridge: no handler for data " + data);
        if (function != null) {
            // Replying with an empty string still fires the page's callback, so a caller waiting
            // on an unknown name is not left waiting.
            function.onCallBack("");
        }
    }
}
