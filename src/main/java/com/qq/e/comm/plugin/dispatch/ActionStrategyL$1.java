/*
 * Runnable that reports a confirm event for one request context, passing along the flag captured
 * at creation.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.tracking.ClickTracker;

class ActionStrategyL$1 implements Runnable {
    final ActionStrategyL strategy;

    final AdRequestContext ctx;

    final boolean flag;

    ActionStrategyL$1(ActionStrategyL strategy, AdRequestContext ctx, boolean flag) {
        this.strategy = strategy;
        this.ctx = ctx;
        this.flag = flag;
    }

    @Override
    public void run() {
        String url = ctx.getResult().url;
        // getResult blocks on the click future, and confirmType must be non-null for booleanValue
        // to unbox.
        ClickTracker.trackConfirm(ctx.confirmType.booleanValue(), flag, url);
    }
}
