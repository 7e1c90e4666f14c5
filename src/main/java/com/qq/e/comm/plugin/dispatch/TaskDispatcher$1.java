/*
 * Runnable that runs a TaskCallback while counted in the shared active-task counter, then reports
 * the time elapsed since startTime.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

final class TaskDispatcher$1 implements Runnable {
    final TaskCallback callback;

    final AdRequestContext ctx;

    final DispatchCallback listener;

    final long startTime;

    TaskDispatcher$1(TaskCallback callback, AdRequestContext ctx, DispatchCallback listener, long startTime) {
        this.callback = callback;
        this.ctx = ctx;
        this.listener = listener;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        TaskDispatcher.activeCount().incrementAndGet();
        callback.onTask(ctx, listener);
        // Reported after onTask returns; skipped when startTime is zero or less.
        AdReporter.reportDuration(2300007, startTime, ctx);
        TaskDispatcher.activeCount().decrementAndGet();
    }
}
