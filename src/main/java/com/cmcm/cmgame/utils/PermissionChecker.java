/*
 * Reports whether every permission in PermissionUtils.GAME_PERMISSIONS is granted at runtime. This
 * complements PermissionUtils.hasPermissions, which only checks the manifest.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the games' permissions are granted already.
 */
public class PermissionChecker {

    public static boolean isEnabled() {
        Context context = AppContext.getContext();
        // With no context yet, the permissions are reported as not granted.
        if (context == null) {
            return false;
        }
        // Before API 23, permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : PermissionUtils.GAME_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
