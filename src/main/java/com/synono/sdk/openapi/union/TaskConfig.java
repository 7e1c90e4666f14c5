/*
 * Plain holder of SdkManager's pool size, read whenever a new pool is built.
 */
package com.synono.sdk.openapi.union;

/**
 * How SdkManager runs its background work.
 */
public class TaskConfig {

    /**
     * One worker keeps database work in the order it was asked for.
     */
    public int threadCount = 1;

    public static TaskConfig create() {
        return new TaskConfig();
    }
}
