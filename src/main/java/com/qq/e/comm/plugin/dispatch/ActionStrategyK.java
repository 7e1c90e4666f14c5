/*
 * A DownloadStrategy that forwards every method to gdtadv with itself and its arguments. buildUrl
 * casts the object result to String, and canHandle, checkReady and handle return the boolean from
 * getZresult as is.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

import yaq.gdtadv;

class ActionStrategyK implements DownloadStrategy {

    private String buildUrl(final AdRequestContext context, final boolean filterHost) {
        return (String) gdtadv.getobjresult(241, 0, this, context, filterHost);
    }

    private boolean checkReady(final AdRequestContext context) {
        return gdtadv.getZresult(242, 0, this, context);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(243, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, DispatchCallback listener) {
        return gdtadv.getZresult(244, 0, this, context, listener);
    }
}
