/*
 * Every overload funnels into log(tag, msg), which writes one debug-level entry; d and debug are
 * aliases of log. Calls without a tag use DEFAULT_TAG.
 */
package com.norvinor.core.graphics2;

import android.util.Log;

/**
 * Debug logging through android.util.Log, under a default tag when none is given.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }
}
