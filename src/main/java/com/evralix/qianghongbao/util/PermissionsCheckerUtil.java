package com.evralix.qianghongbao.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public class PermissionsCheckerUtil {

    /** True when any of the permissions is not granted. */
    public static boolean lacksPermissions(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
