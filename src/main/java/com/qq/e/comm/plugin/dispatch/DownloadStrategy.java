/*
 * Dispatch step contract: canHandle tests a context, and handle acts on it with a callback.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

interface DownloadStrategy {

    boolean canHandle(AdRequestContext context);

    boolean handle(AdRequestContext context, DispatchCallback listener);
}
