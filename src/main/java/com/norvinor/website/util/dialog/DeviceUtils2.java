/*
 * Static helpers, with no instance state, that report device facts. The device serial is worked
 * out once by getSerial and then held in a static field, and the many same-valued accessors
 * (getDeviceId, getUniqueId and others) all go through it. A missing or unusable Android id is
 * replaced by a random id that is stored in BasePreferences, so it survives restarts. The
 * storage-path accessors likewise all return getStorageRoot, and the SDK-name accessors all return
 * formatSdkVersion.
 */
package com.norvinor.website.util.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.norvinor.website.AppApplication;
import com.norvinor.website.util.preferences.BasePreferences;

import java.util.List;
import java.util.UUID;

/**
 * Device facts the app sends or stores: the device serial (the Android id, or an id made once and
 * kept in the preferences where there is none), system and model text, the app's own version, and
 * the storage root that the app's folders ("/Android/data/...", "/DCIM/...") hang from.
 */
public class DeviceUtils2 {

    /**
     * Preference key under which the made-up serial is kept; changing it makes every install
     * create a new id.
     */
    private static final String SERIAL_KEY = "device_serial";
    /**
     * Holds only a non-empty value, so an empty result is never cached and a later call tries
     * again.
     */
    private static String serial;

    /**
     * Works out the device serial once, so later calls read it from memory.
     */
    public static void init() {
        getSerial();
    }

    /**
     * Synchronized so that two threads cannot both find no stored id and each save a different
     * random one.
     */
    public static synchronized String getSerial() {
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        Context context = AppApplication.getmApplicationContext();
        String value = null;
        // Without an application context the method returns "" and leaves serial unset, so the
        // next call after the application starts can still succeed.
        if (context != null) {
            value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(value) || "9774d56d682e549c".equals(value)) {
                // No usable Android id (or the one shared by a batch of old devices): an id made
                // once and kept.
                SharedPreferences preferences = BasePreferences.getPreferences();
                value = preferences.getString(SERIAL_KEY, null);
                if (TextUtils.isEmpty(value)) {
                    // A random UUID without its dashes, i.e. 32 hex characters.
                    value = UUID.randomUUID().toString().replace("-", "");
                    // apply writes in the background; the in-memory field set below already serves
                    // later calls in this run.
                    preferences.edit().putString(SERIAL_KEY, value).apply();
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        serial = value;
        return serial;
    }

    /**
     * This and the next four accessors are aliases: all give exactly getSerial's value.
     */
    public static String getDeviceSerial() {
        return getSerial();
    }

    public static String getSerialNumber() {
        return getSerial();
    }

    public static String getUniqueId() {
        return getSerial();
    }

    public static String getDeviceId() {
        return getSerial();
    }

    public static String getDeviceKey() {
        return getSerial();
    }

    /**
     * "Android 9" style text of the running system.
     */
    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Maker and model of the device, e.g. "Xiaomi MI 8".
     */
    public static String getDeviceInfo(Context context) {
        // The context argument is not used; the text comes only from Build constants.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The Android version name of an SDK level, e.g. 28 gives "Android 9.0"; an unknown level
     * gives "API n".
     */
    public static String formatSdkVersion(int sdkVersion) {
        // Only levels 14 to 35 have names; e.g. 10 falls into the range check below, while 0,
        // negative or 36 give "API 0", "API -3", "API 36".
        switch (sdkVersion) {
            case 14: return "Android 4.0";
            case 15: return "Android 4.0.3";
            case 16: return "Android 4.1";
            case 17: return "Android 4.2";
            case 18: return "Android 4.3";
            case 19: return "Android 4.4";
            case 20: return "Android 4.4W";
            case 21: return "Android 5.0";
            case 22: return "Android 5.1";
            case 23: return "Android 6.0";
            case 24: return "Android 7.0";
            case 25: return "Android 7.1";
            case 26: return "Android 8.0";
            case 27: return "Android 8.1";
            case 28: return "Android 9.0";
            case 29: return "Android 10";
            case 30: return "Android 11";
            case 31: return "Android 12";
            case 32: return "Android 12L";
            case 33: return "Android 13";
            case 34: return "Android 14";
            case 35: return "Android 15";
            default:
                if (sdkVersion > 0 && sdkVersion < 14) {
                    return "Android 4.0以下";
                }
                return "API " + sdkVersion;
        }
    }

    /**
     * Alias of formatSdkVersion.
     */
    public static String getSdkVersionName(int sdkVersion) {
        return formatSdkVersion(sdkVersion);
    }

    /**
     * This app's version code; 0 when it cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Flags 0 is enough because only the version code is read; a missing package or any
            // other exception gives 0 in the catch.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Alias of getAppVersionCode.
     */
    public static int getVersionCode(Context context) {
        return getAppVersionCode(context);
    }

    /**
     * Whether a service of this class name is running.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, so the match below is not cut short by
        // a limit.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares against the full class name of the service component, so callers must pass
            // the qualified name, not the simple one.
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The root of the shared storage (no trailing "/").
     */
    public static String getStorageRoot(Context context) {
        // Reads the primary shared storage directory on every call; the context is not used.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * This and the following storage accessors all return getStorageRoot unchanged.
     */
    public static String getStoragePath(Context context) {
        return getStorageRoot(context);
    }

    public static String getExternalStorageRoot(Context context) {
        return getStorageRoot(context);
    }

    public static String getExternalStoragePath(Context context) {
        return getStorageRoot(context);
    }

    public static String getPrimaryStoragePath(Context context) {
        return getStorageRoot(context);
    }

    public static String getExternalPath(Context context) {
        return getStorageRoot(context);
    }

    public static String getAppDataPath(Context context) {
        return getStorageRoot(context);
    }

    public static String getDownloadRoot(Context context) {
        return getStorageRoot(context);
    }
}
