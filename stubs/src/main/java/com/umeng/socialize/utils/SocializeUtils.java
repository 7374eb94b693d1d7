/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not on Maven Central), a plain stand-in:
 * nothing is sent to another app. Dialog helpers.
 */
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) return;
        Activity activity = activityOf(dialog.getContext());
        if (activity != null && activity.isFinishing()) return;
        dialog.show();
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) return;
        Activity activity = activityOf(dialog.getContext());
        if (activity != null && activity.isFinishing()) return;
        dialog.dismiss();
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
