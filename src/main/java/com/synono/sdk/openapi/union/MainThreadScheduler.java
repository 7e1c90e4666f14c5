/*
 * Executor that hands each Runnable to the main looper's queue, so execute returns at once and the
 * work runs later on the UI thread; get() returns one shared instance.
 */
package com.synono.sdk.openapi.union;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the given work on the main thread.
 */
public class MainThreadScheduler implements Executor {

    private static final MainThreadScheduler INSTANCE = new MainThreadScheduler();

    public static MainThreadScheduler get() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
