/*
 * A DownloadStrategy whose finish, canHandle and handle each forward their receiver and arguments
 * to gdtadv, returning the boolean result where one is declared.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

import yaq.gdtadv;

class ActionStrategyO implements DownloadStrategy {

    private void finish(DispatchCallback listener) {
        gdtadv.getVresult(275, 0, this, listener);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(276, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, DispatchCallback listener) {
        return gdtadv.getZresult(277, 0, this, context, listener);
    }
}
