/*
 * One DownloadStrategy whose methods, public and private, each pass the receiver and their
 * arguments to a gdtadv call and return that call's result unchanged. The boolean methods use
 * getZresult and reportStep uses getVresult. Nothing in this class's own code calls the private
 * helpers directly.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

import yaq.gdtadv;

class ActionStrategyJ implements DownloadStrategy {

    private void reportStep(int eventCode, AdRequestContext ctx) {
        gdtadv.getVresult(209, 0, this, eventCode, ctx);
    }

    private boolean canStart(final AdRequestContext context, final DispatchCallback listener) {
        return gdtadv.getZresult(210, 0, this, context, listener);
    }

    private boolean canInstall(final AdRequestContext context, final DispatchCallback listener) {
        return gdtadv.getZresult(211, 0, this, context, listener);
    }

    private boolean canDownload(final AdRequestContext context, final DispatchCallback listener) {
        return gdtadv.getZresult(212, 0, this, context, listener);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(213, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, final DispatchCallback listener) {
        return gdtadv.getZresult(214, 0, this, context, listener);
    }
}
