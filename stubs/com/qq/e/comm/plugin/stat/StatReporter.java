package com.qq.e.comm.plugin.stat;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's stat sender. There is no stat server here, so each stat is logged;
 * it serves the dispatch code, whose bodies are hidden, so it does not run here.
 */
public class StatReporter {

    public static void report(StatEvent event) {
        GDTLogger.d("stat " + event);
    }

    public static void report(int id, StatParams params) {
        GDTLogger.d("stat " + id + " " + params);
    }

    public static void report(int id, StatParams params, int value) {
        reportWithValue(id, params, value);
    }

    public static void reportWithValue(int id, StatParams params, int value) {
        GDTLogger.d("stat " + id + " " + params + " value " + value);
    }
}
