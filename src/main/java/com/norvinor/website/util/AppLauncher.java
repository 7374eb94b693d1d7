/*
 * Starts an installed app through the package manager's launch intent, or hands uninstalling to
 * ApkInstallUtils.
 */
package com.norvinor.website.util;

import android.content.Context;
import android.content.Intent;

import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.UiHelper;

/**
 * Opens an installed app by its package name, or asks the system to remove it.
 */
public class AppLauncher {

    public static void launchApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package that has no launch activity, or is not installed, gives a null intent, and the
        // user gets a toast instead.
        if (intent == null) {
            UiHelper.showToast(context, "无法打开该应用");
            return;
        }
        // NEW_TASK lets the launch work from a non-Activity context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        ApkInstallUtils.uninstall(context, packageName);
    }
}
