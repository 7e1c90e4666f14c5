/*
 * Runnable that runs a TaskCallback for a context and listener while counted in the shared
 * active-task counter; unlike TaskDispatcher$1, it reports no duration.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

final class TaskDispatcher$3 implements Runnable {
    final TaskCallback callback;

    final AdRequestContext ctx;

    final DispatchCallback listener;

    TaskDispatcher$3(TaskCallback callback, AdRequestContext ctx, DispatchCallback listener) {
        this.callback = callback;
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskDispatcher.activeCount().incrementAndGet();
        callback.onTask(ctx, listener);
        TaskDispatcher.activeCount().decrementAndGet();
    }
}
