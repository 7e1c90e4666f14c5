/*
 * Lazily creates one shared helper whose connect only writes a debug log line. It opens no socket,
 * keeps no state and does the same thing however often it is called.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

/**
 * The SDK's long-lived connection after login. No socket address is configured for this SDK, so
 * connecting only records the request.
 */
public class WebSocketHelper {

    public volatile static WebSocketHelper helper;

    public static WebSocketHelper getInstance() {
        if (helper == null) {
            synchronized (WebSocketHelper.class) {
                if (helper == null) {
                    helper = new WebSocketHelper();
                }
            }
        }
        return helper;
    }

    public void connect() {
        LogUtils.d("WebSocket: 无可用的连接地址，跳过连接");
    }
}
