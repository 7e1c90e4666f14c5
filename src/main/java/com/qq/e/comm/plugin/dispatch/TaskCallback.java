/*
 * Single-method hook that runs one task for a context and callback.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

interface TaskCallback {
    void onTask(AdRequestContext context, DispatchCallback listener);
}
