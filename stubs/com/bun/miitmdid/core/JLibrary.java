package com.bun.miitmdid.core;

import android.content.Context;

/**
 * STAND-IN for the MSA OAID SDK's loader of its native part; the stand-in has none to load.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
