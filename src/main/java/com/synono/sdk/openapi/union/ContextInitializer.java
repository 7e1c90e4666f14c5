/*
 * Holds one Context in a static field: init stores it and getContext returns it, or null until
 * init has run. The field is volatile, so threads that read it later see the stored context.
 */
package com.synono.sdk.openapi.union;

import android.content.Context;

/**
 * Keeps the context handed to the Application's attachBaseContext, for code that runs before or
 * outside an Activity (the config file, SharedPreferences).
 */
public class ContextInitializer {

    private static volatile Context sContext;

    public static void init(Context base) {
        // The application context may still be null this early, so the base context is kept.
        sContext = base;
    }

    public static Context getContext() {
        return sContext;
    }
}
