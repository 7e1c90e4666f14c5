/*
 * A DownloadStrategy whose public and private methods all forward to gdtadv with the receiver and
 * arguments. The void reporters use getVresult, and the boolean checks return getZresult's value.
 * ActionStrategyL$1 holds a reference to an instance of this class.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

import yaq.gdtadv;

class ActionStrategyL implements DownloadStrategy {

    private void reportOpen(final AdRequestContext context, boolean pa) {
        gdtadv.getVresult(246, 0, this, context, pa);
    }

    /**
     * Takes the confirm flag boxed, so null can be passed through, and takes crto as a nullable
     * Integer.
     */
    private void reportConfirm(Boolean confirm, Integer crto, AdRequestContext context) {
        gdtadv.getVresult(247, 0, this, confirm, crto, context);
    }

    private boolean checkConfirm(final AdRequestContext context) {
        return gdtadv.getZresult(248, 0, this, context);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(249, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, DispatchCallback listener) {
        return gdtadv.getZresult(250, 0, this, context, listener);
    }
}
