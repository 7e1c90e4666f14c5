/*
 * Static entry points for dispatching a request context: startTask, startDownload, startInstall
 * and the private isReady check each forward their arguments to gdtadv. pendingTasks maps strings
 * to click futures in insertion order, and runningCount is an atomic counter. activeCount returns
 * the AtomicInteger that gdtadv supplies, which the task runnables increment and decrement around
 * their work.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;
import com.qq.e.comm.plugin.model.ClickInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import yaq.gdtadv;

public class TaskDispatcher {

    static final Map<String, Future<ClickInfo>> pendingTasks = new LinkedHashMap<String, Future<ClickInfo>>();
    private static final AtomicInteger runningCount = new AtomicInteger();

    // Counter of tasks currently running, used by the task runnables.
    static AtomicInteger activeCount() {
        return (AtomicInteger) gdtadv.getobjresult(200, 1);
    }

    public static void startTask(final AdRequestContext context, final DispatchCallback listener) {
        gdtadv.getVresult(201, 1, context, listener);
    }

    private static boolean isReady(AdRequestContext context) {
        return gdtadv.getZresult(202, 1, context);
    }

    public static void startDownload(final AdRequestContext context, final DispatchCallback cb) {
        gdtadv.getVresult(203, 1, context, cb);
    }

    public static void startInstall(final AdRequestContext context, final DispatchCallback listener) {
        gdtadv.getVresult(204, 1, context, listener);
    }
}
