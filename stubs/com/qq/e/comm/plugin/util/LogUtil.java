package com.qq.e.comm.plugin.util;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's formatted log.
 */
public class LogUtil {

    public static void d(String format, Object... args) {
        GDTLogger.d(args.length == 0 ? format : String.format(format, args));
    }
}
