/*
 * A DownloadStrategy that is also a LifecycleCallback, so besides canHandle and handle it receives
 * start, stop and cancel. These methods and its private helpers all forward to gdtadv with the
 * receiver and arguments. It keeps an intent, stat params, the dispatch listener and the request
 * context as instance fields. The static accessors contextOf and packageNameOf give
 * DeepLinkStrategy$1 the context and package name of a given strategy. DeepLinkParams extends
 * StatParams with fixed deep link tags.
 */
package com.qq.e.comm.plugin.dispatch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;
import com.qq.e.comm.plugin.dispatch.callback.LifecycleCallback;
import com.qq.e.comm.plugin.stat.StatParams;

import yaq.gdtadv;

class DeepLinkStrategy implements LifecycleCallback, DownloadStrategy {

    private Intent intent;
    private DeepLinkParams params;

    private DispatchCallback listener;
    private AdRequestContext context;

    // Gives the runnable access to the request context of a strategy.
    static AdRequestContext contextOf(DeepLinkStrategy strategy) {
        // Static accessor, so the runnable can read the context without a private field reference.
        return (AdRequestContext) gdtadv.getobjresult(228, 1, strategy);
    }

    private String findPackageName(PackageManager pm, ResolveInfo ri) {
        return (String) gdtadv.getobjresult(229, 0, this, pm, ri);
    }

    private void startWith(PackageManager pm, ResolveInfo ri, final DispatchCallback listener) {
        gdtadv.getVresult(230, 0, this, pm, ri, listener);
    }

    private void reportStart(Boolean isDirect) {
        gdtadv.getVresult(231, 0, this, isDirect);
    }

    private void reportResult(Boolean isDirect, int code) {
        gdtadv.getVresult(232, 0, this, isDirect, code);
    }

    private void notifyListener(boolean success) {
        gdtadv.getVresult(233, 0, this, success);
    }

    // Gives the runnable access to the package name of a strategy.
    static String packageNameOf(DeepLinkStrategy strategy) {
        // Returns the package name as a String cast from the gdtadv object result.
        return (String) gdtadv.getobjresult(234, 1, strategy);
    }

    private String getPackageName() {
        return (String) gdtadv.getobjresult(235, 0, this);
    }

    @Override
    public void start() {
        gdtadv.getVresult(236, 0, this);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(237, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, final DispatchCallback listener) {
        return gdtadv.getZresult(238, 0, this, context, listener);
    }

    @Override
    public void stop() {
        gdtadv.getVresult(239, 0, this);
    }

    @Override
    public void cancel() {
        gdtadv.getVresult(240, 0, this);
    }

    /**
     * Builds on a copy made through super(params) and then puts deeplink_scene and deeplink_type,
     * both as 1.
     */
    private static class DeepLinkParams extends StatParams {
        DeepLinkParams(final StatParams params) {
            super(params);
            put("deeplink_scene", 1);
            put("deeplink_type", 1);
        }
    }
}
