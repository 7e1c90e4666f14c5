/*
 * Both entry points check whether the caller is already on the main looper and, if so, run the
 * action inline. Otherwise they post it to one shared main-thread Handler. onUiSync then blocks
 * the caller on a latch until the action ends or the wait runs out.
 */
package com.synono.sdk.openapi.base.open.handler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on the UI thread.
 */
public class Run {

    public interface Action {
        void call();
    }

    /**
     * Bound to the main looper when the class loads, so actions posted from any thread run on the
     * UI thread in posting order.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the action on the UI thread: at once when already there, otherwise posted.
     */
    public static void onUiAsync(Action action) {
        if (isUiThread()) {
            action.call();
        } else {
            sHandler.post(action::call);
        }
    }

    /**
     * Runs the action on the UI thread and waits for it at most waitMillis (it is not a delay).
     * On time-out the action still runs later, unless cancelOnTimeOut drops it before it starts.
     */
    public static void onUiSync(Action action, long waitMillis, boolean cancelOnTimeOut) {
        if (isUiThread()) {
            action.call();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        // The latch is released only after the action returns, so await succeeds only when the
        // action has fully run.
        Runnable runnable = () -> {
            action.call();
            done.countDown();
        };
        sHandler.post(runnable);
        try {
            // removeCallbacks drops the runnable only while it is still queued; one already
            // running on the UI thread finishes regardless.
            if (!done.await(waitMillis, TimeUnit.MILLISECONDS) && cancelOnTimeOut) {
                sHandler.removeCallbacks(runnable);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared and returns without waiting further;
            // the posted action still runs.
            Thread.currentThread().interrupt();
        }
    }
}
