/*
 * Wraps one private SharedPreferences file, reached through AppContext, and a process-wide debug
 * flag that both isDebug and isLogEnabled read. Every getter returns the caller's default and
 * every setter does nothing while AppContext has no context. Calls made before init therefore lose
 * their writes without any error.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (one preferences file) and its debug switches.
 */
public class CompatUtil {

    private static final String PREF_NAME = "cmgamesdk_pref";

    /**
     * Held in memory only, so it is false again on each process start.
     */
    private static boolean debug = false;

    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        // Android caches preferences per name, so fetching them on every call costs little.
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background; a read right after already sees the new
            // value in memory.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isLogEnabled() {
        return debug;
    }

    /** The SDK runs on Android 5.0 and later only. */
    public static boolean isCompatible() {
        // API level 21 is Android 5.0.
        return android.os.Build.VERSION.SDK_INT >= 21;
    }
}
