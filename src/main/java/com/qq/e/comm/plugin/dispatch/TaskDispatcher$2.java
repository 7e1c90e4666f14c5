/*
 * Runnable that marks the context started and passes it to the installed or not-installed action
 * handler, chosen by the install state captured at build time, while counted in the active
 * counter.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.apkmanager.status.InstallState;
import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

final class TaskDispatcher$2 implements Runnable {
    final AdRequestContext ctx;

    final DispatchCallback listener;

    TaskDispatcher$2(AdRequestContext ctx, DispatchCallback listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskDispatcher.activeCount().incrementAndGet();
        // Set before handling, so the chosen handler sees the context as started.
        ctx.isStarted = true;
        (InstallState.isInstalled(ctx.appInstallState) ? ActionHandlers.forInstalled() : ActionHandlers.forNotInstalled()).handle(ctx, listener);
        TaskDispatcher.activeCount().decrementAndGet();
    }
}
