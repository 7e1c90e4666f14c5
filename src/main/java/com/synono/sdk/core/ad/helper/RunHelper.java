/*
 * Moves work to the main thread, or to a shared cached thread pool that makes threads as needed
 * and reuses idle ones.
 */
package com.synono.sdk.core.ad.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunHelper {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void onUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the runnable runs before onUi returns, not later.
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void onBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
