/*
 * A DownloadStrategy holding a url field; report, canHandle and handle each forward their receiver
 * and arguments to gdtadv, and the boolean methods return getZresult's value.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

import yaq.gdtadv;

class ActionStrategyQ implements DownloadStrategy {

    private String url;

    private void report(boolean isConfirm, AdRequestContext context) {
        gdtadv.getVresult(280, 0, this, isConfirm, context);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(281, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, DispatchCallback listener) {
        return gdtadv.getZresult(282, 0, this, context, listener);
    }
}
