/*
 * Called with the page's data for one named bridge call.
 */
package com.synono.sdk.openapi.base.open.jsbridge;

/**
 * Handles one call from the page; the answer goes back through function.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
