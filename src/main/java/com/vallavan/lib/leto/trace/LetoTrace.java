/*
 * Thin wrappers over android.util.Log at debug and info level; String.valueOf writes a null
 * message as "null".
 */
package com.vallavan.lib.leto.trace;

import android.util.Log;

/**
 * The game platform's debug log.
 */
public class LetoTrace {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
