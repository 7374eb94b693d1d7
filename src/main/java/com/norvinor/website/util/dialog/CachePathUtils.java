/*
 * Returns the absolute path of one cache folder and prefers the external cache over the internal
 * one.
 */
package com.norvinor.website.util.dialog;

import android.content.Context;

import java.io.File;

/**
 * The folder of the app's cache: the external cache when the shared storage is there, else the
 * internal one.
 */
public class CachePathUtils {

    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is not available, so the internal
        // cache is the fallback and dir is never null afterwards.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
