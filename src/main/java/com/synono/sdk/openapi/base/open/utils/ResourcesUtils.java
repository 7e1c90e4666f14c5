/*
 * Turns resource names into ids at run time through one shared lookup, so these resources must be
 * present in the host app's package and not just in a library's own R class.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

/**
 * Resource ids by name, looked up in the host app's package (0 when there is no such resource).
 */
public class ResourcesUtils {

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier gives 0 when no resource of that name and type exists, and the helpers
        // return that 0 unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * The string's text, or "" when there is no such string.
     */
    public static String getStringFromResources(Context context, String name) {
        int id = getId(context, name, "string");
        // Checking for 0 first avoids calling getString on an id that does not exist, which would
        // throw.
        return id == 0 ? "" : context.getString(id);
    }
}
