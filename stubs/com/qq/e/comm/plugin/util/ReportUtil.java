package com.qq.e.comm.plugin.util;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's ping of an ad's report URL. There is no ad server here, so it only
 * logs the URL.
 */
public class ReportUtil {

    public static void ping(String url) {
        if (url != null) {
            GDTLogger.d("report " + url);
        }
    }
}
