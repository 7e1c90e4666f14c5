package com.qq.e.comm.plugin.dispatch.callback;

/**
 * STAND-IN for the GDT SDK's start, stop and cancel of an action; it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public interface LifecycleCallback {

    void start();

    void stop();

    void cancel();
}
