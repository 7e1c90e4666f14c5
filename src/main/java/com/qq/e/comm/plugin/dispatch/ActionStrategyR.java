/*
 * A DownloadStrategy holding a tag field. report, buildTag, canHandle and handle each forward
 * their receiver and arguments to gdtadv. buildTag casts the object result to String, and the
 * boolean methods return getZresult's value.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;

import yaq.gdtadv;

class ActionStrategyR implements DownloadStrategy {

    private String tag;

    private void report(boolean success, final AdRequestContext context) {
        gdtadv.getVresult(251, 0, this, success, context);
    }

    private String buildTag(final AdRequestContext context) {
        return (String) gdtadv.getobjresult(252, 0, this, context);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(253, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, DispatchCallback listener) {
        return gdtadv.getZresult(254, 0, this, context, listener);
    }
}
