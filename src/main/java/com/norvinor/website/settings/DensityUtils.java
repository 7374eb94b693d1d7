/*
 * Static helpers for an Android app: they convert between dp, sp and px using the given context's
 * display metrics, read the installed package's version, measure screen width and height, format
 * byte counts and download speed with remaining time, check two system folders for a su binary,
 * pick a tag icon, and tint the status bar. No state is kept between calls, so they can be called
 * in any order.
 */
package com.norvinor.website.settings;

import com.norvinor.website.R;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.norvinor.website.AppApplication;
import com.norvinor.website.util.StringUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 像素转换的工具类。
 */
public class DensityUtils {

    /**
     * dp转px
     *
     * @return 默认为0,返回整数
     */
    public static int dpToPx(Context context, float number) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (number * scale + 0.5f);

    }

    /**
     * px转dp
     */
    public static int pxToDp(Context context, float number) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (number / scale + 0.5f);
    }

    /**
     * px转sp
     */
    public static int pxToSp(Context context, float number) {
        // scaledDensity includes the user's font-size setting, so sp results change with it while
        // dp results do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (number / fontScale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int spToPx(Context context, float number) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (number * fontScale + 0.5f);
    }


    public static String getVersionName(Context context) {
        // Keeps this initial value when the package lookup throws.
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws.
        int name = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    public static String formatSpeedWithEta(long value, float speed, long total) {
        // speed is in bytes per second, and value and total are byte counts, so total minus value
        // is what remains.
        double speedKb = speed / 1024.0;
        double speedMb = speedKb / 1024.0;
        double totalValueKB = (total - value) / 1024.0;
        // Remaining MB divided by MB/s gives seconds; only the fast branch uses this value, and
        // the slow branch recomputes it in KB.
        double eta = totalValueKB / 1024.0 / speedMb;
        DecimalFormat df = new DecimalFormat("#.#");//格式化数字
        int h, m, s;
        String timeStr = "";
        String resultStr;
        // Below 1000 KB/s the speed is shown in KB/s; a zero speed shows no remaining time. For
        // example, 512 B/s with 1 MB left gives 1024 / 0.5 = 2048 s, which is 34 min 8 s, so the
        // result is "0.5KB/s (剩余34分8秒)".
        if (speedKb < 1000) {
            if (speedKb > 0) {
                eta = totalValueKB / speedKb;
                h = (int) (eta / 3600);
                m = (int) (eta - h * 3600) / 60;
                s = (int) (eta - m * 60 - h * 3600);
                if (h > 0) {
                    timeStr += h + "时";
                }
                if (m > 0) {
                    timeStr += m + "分";
                }
                // Seconds are always shown when there are no hours, so the time is never empty.
                if (s > 0 || h <= 0) {
                    timeStr += s + "秒";
                }
                resultStr = df.format(speedKb) + "KB/s" + " (剩余" + timeStr + ")";
            } else {
                resultStr = df.format(speedKb) + "KB/s";
            }
        } else {
            // Example: 2 MB/s with 10 MB left gives 5 s, so the result is "2MB/s (剩余5秒)".
            h = (int) (eta / 3600);
            m = (int) ((eta - h * 3600) / 60);
            s = (int) (eta - m * 60 - h * 3600);
            if (h > 0) {
                timeStr += h + "时";
            }
            // Once hours are shown, minutes are shown too, even when zero.
            if (m > 0 || h > 0) {
                timeStr += m + "分";
            }
            if (s > 0 || (h <= 0 && m >= 0)) {
                timeStr += s + "秒";
            }
            resultStr = df.format(speedMb) + "MB/s" + " (剩余" + timeStr + ")";

        }
        return resultStr;
    }

    public static int getScreenWidth() {
        // Uses the application context's default display, so it needs no Activity.
        WindowManager wm = (WindowManager) AppApplication.getmApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }


    public static int getActivityScreenWidth(Activity activity) {
        // Without an Activity there is no window to measure, so 0 is returned.
        if (activity == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AppApplication.getmApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static String formatFileSize(long value) {
        return formatFileSizeAuto(value);
    }

    public static String formatFileSizeKbMb(long value) {
        double kb = value / 1024.0;
        double mb = kb / 1024.0;
        DecimalFormat df = new DecimalFormat("#.#");//格式化数字
        String resultStr;
        // The switch happens at 1000 KB, not 1024, so 1000 KB already prints as "1MB" after
        // one-decimal rounding.
        if (kb < 1000) {
            resultStr = df.format(kb) + "KB";
        } else {
            resultStr = df.format(mb) + "MB";
        }
        return resultStr;
    }

    public static String formatFileSizeAuto(long value) {
        double kb = value / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        DecimalFormat df = new DecimalFormat("#.#");//格式化数字
        String resultStr;
        // Each unit is used below 1000 of itself, e.g. 5,000,000 bytes is 4882.8 KB, so it shows
        // as "4.8MB".
        if (kb < 1000) {
            resultStr = df.format(kb) + "KB";
        } else if (mb < 1000) {
            resultStr = df.format(mb) + "MB";
        } else {
            resultStr = df.format(gb) + "GB";
        }
        return resultStr;
    }


    public static boolean isDeviceRooted() {
        boolean found = false;
        try {
            String[] places = {"/system/bin/", "/system/xbin/"};
            // Stops at the first folder that holds a file named su; any exception leaves the
            // result false.
            for (String where : places) {
                if (new File(where + "su").exists()) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return found;
    }

    // 根据标签文字返回对应的角标图标资源
    public static int getTagIconRes(String tag) {
        // Returns 0 when the tag is empty or matches nothing.
        if (StringUtils.isEmpty(tag)) {
            return 0;
        } else {
            // Checks run in this order and the first substring found wins, so "MOD精品" gets the MOD
            // icon.
            if (tag.contains("MOD")) {
                return R.drawable.ic_tag_mod;
            }
            else if (tag.contains("精品")) {
                return R.drawable.ic_tag_boutique;

            }
            else if (tag.contains("加速")) {
                return R.drawable.ic_tag_speed;
            }
            else if (tag.contains("GM")) {
                return R.drawable.ic_tag_gm;

            }
            else if (tag.contains("满Vip")) {
                return R.drawable.ic_tag_vip;
            } else {
                return 0;
            }
        }
    }

    /**
     * Called as a screen starts. The conversions read the metrics of the context they are given at
     * each call, so there is nothing to set up ahead of them.
     */
    public static void init(Context context) {
    }

    /**
     * A dimension already in pixels (as Resources.getDimension returns it) as a whole pixel count.
     */
    public static int convertDimension(Context context, float dimension) {
        // The context is not read; e.g. 10.6 px becomes 11.
        return (int) (dimension + 0.5f);
    }

    /**
     * Tints the screen's status bar with the current skin colour (Android 5.0 and up).
     */
    public static void applyStatusBar(Activity activity) {
        if (activity == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // This flag has to be set for setStatusBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(AppPreferences.getSkinColorValue());
    }

}
