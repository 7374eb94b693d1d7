/*
 * Static helpers that read screen size and system bar heights in pixels from display metrics and
 * framework resources. The navigation bar height is reported only when hasNavigationBar also says
 * a bar is shown.
 */
package com.norvinor.website.util.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtil {
    private ScreenUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 检查是否存在虚拟按键
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar flag, and stays false when that
        // resource is not found.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The system property read through reflection overrides the resource: "1" forces
            // false, "0" forces true, and any other value keeps the resource result. A failed
            // reflective call is logged and also keeps that result.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.w(ScreenUtil.class.getSimpleName(), e.getMessage());
        }
        return hasNavigationBar;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (context == null) {
            return 0;
        }
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        // The resource must exist and hasNavigationBar must be true; otherwise 0 is returned.
        if (id > 0 && hasNavigationBar(context)) {
            result = rs.getDimensionPixelSize(id);
        }
        Log.d(ScreenUtil.class.getSimpleName(), "getNavigationBarHeight:" + result);
        return result;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // From API 17, getRealMetrics gives the full display size including system decorations;
        // older versions fall back to getMetrics, which can report less.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    /**
     * Get screen width in pixels
     *
     * @return screen width
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Same version split as getScreenHeight.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    /**
     * Height of the status bar in pixels, from the framework's status_bar_height; 0 when the
     * context is null or the resource is missing.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources rs = context.getResources();
        int id = rs.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? rs.getDimensionPixelSize(id) : 0;
    }
}
