/*
 * Checks this app's own runtime permissions by passing the current process and user ids to the
 * context; it reports granted only when every listed permission passes.
 */
package com.synono.sdk.openapi.base.open.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionCheckUtils {

    /**
     * Whether every one of the permissions is granted to this app. A null context has none.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        // An empty permission list skips the loop and returns true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
