package com.qq.e.comm.plugin.dispatch.callback;

import com.qq.e.comm.plugin.apkmanager.status.ProgressListener;

/**
 * STAND-IN for the GDT SDK's receiver of a click action's outcome; it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public interface DispatchCallback {

    ProgressListener getProgressListener();
}
