/*
 * Lazily created singleton that owns one fixed-size thread pool for the SDK's background tasks.
 * execute starts the pool on demand, release shuts it down and forgets it, and the next start or
 * execute builds a fresh pool from the TaskConfig current at that moment. start, execute, reset,
 * release and setConfig all lock the same instance, so none of them sees the executor half
 * replaced. init only stores the Application, which start reads for its log line, and counts the
 * activation.
 */
package com.synono.sdk.openapi.union;

import android.app.Application;

import com.synono.sdk.openapi.base.open.helper.BISysHelper;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's background task runner. The Application starts it in onCreate and releases it in
 * onTerminate.
 */
public class SdkManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile SdkManager instance;

    private Application mApplication;
    /**
     * Defaults to a fresh TaskConfig, so start works even if setConfig is never called.
     */
    private TaskConfig mConfig = TaskConfig.create();
    private ExecutorService mExecutor;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Also counts the app's activation for the statistics.
     */
    public void init(Application application) {
        mApplication = application;
        BISysHelper.getInstance().active(application);
    }

    /**
     * Drops the work that has not started yet.
     */
    public synchronized void reset() {
        // Executors.newFixedThreadPool returns a ThreadPoolExecutor, so only its queue of waiting
        // tasks is emptied; tasks already running keep going and the pool stays up.
        if (mExecutor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) mExecutor).getQueue().clear();
        }
    }

    public synchronized void setConfig(TaskConfig config) {
        if (config != null) {
            mConfig = config;
        }
    }

    public synchronized void start() {
        if (mExecutor == null || mExecutor.isShutdown()) {
            // The thread count is read only here, so setConfig changes the next pool and not a
            // running one; a count of 0 or less still gives one worker.
            mExecutor = Executors.newFixedThreadPool(Math.max(1, mConfig.threadCount));
            LogUtils.d("SdkManager started for " + (mApplication != null ? mApplication.getPackageName() : null));
        }
    }

    public synchronized void release() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            // Clearing the field after shutdown lets start build a new pool; shutdown lets already
            // queued tasks finish but accepts no more.
            mExecutor = null;
        }
    }

    /**
     * Runs the task in the background, starting the runner first if it is not running.
     */
    public synchronized void execute(Runnable task) {
        // Runs under the same lock as start, so mExecutor is non-null here even right after
        // release.
        start();
        mExecutor.execute(task);
    }
}
