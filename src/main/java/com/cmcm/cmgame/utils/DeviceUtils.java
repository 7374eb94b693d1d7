/*
 * Static helpers that read the Android id, scale dp by the display density, give the screen width
 * in pixels and colour an activity's status bar. Only getAndroidId accepts a null context; the
 * others use it directly.
 */
package com.cmcm.cmgame.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Device values for requests and layout: the Android id, dp to px, the screen width, the status
 * bar look.
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes an empty string, so request fields are never null.
        return id == null ? "" : id;
    }

    public static float dip2px(Context context, float dp) {
        // Example: 16 dp at density 2.75 gives 44.0 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Colours the status bar; darkText asks for dark icons on a light bar (Android 6.0 and later).
     */
    public static void setStatusBar(Activity activity, int color, boolean darkText) {
        // Before API 21 the status bar colour cannot be set, so the call does nothing.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar background, and setStatusBarColor
        // shows no change.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The light-status-bar flag exists from API 23; on 21 and 22 only the colour is set.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            // The current flags are read and kept, so only the light-status-bar bit changes.
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
