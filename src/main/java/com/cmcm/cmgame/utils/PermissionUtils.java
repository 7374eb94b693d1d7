/*
 * Looks up the host app's PackageInfo and checks that each entry in GAME_PERMISSIONS appears among
 * its requested permissions. PermissionChecker tests the same array against runtime grants, so an
 * entry added here changes both checks.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether the host app declares the permissions the games may ask for.
 */
public class PermissionUtils {

    /**
     * Package-private so that PermissionChecker reads exactly this list.
     */
    static final String[] GAME_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * True when the manifest declares all of them, so they can be requested.
     */
    public static boolean hasPermissions() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A manifest with no uses-permission entries leaves this array null, so nothing can be
            // requested.
            if (info.requestedPermissions == null) {
                return false;
            }
            // Every listed permission must be found; one missing entry makes the result false.
            for (String permission : GAME_PERMISSIONS) {
                boolean found = false;
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
