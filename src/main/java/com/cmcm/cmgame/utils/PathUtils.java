/*
 * Normalizes directory paths so that a file name can be appended directly.
 */
package com.cmcm.cmgame.utils;

import java.io.File;

/**
 * Path helpers.
 */
public class PathUtils {

    /**
     * The path with one trailing separator.
     */
    public static String withSeparator(String path) {
        // Null maps to the bare separator, for example "/" on Android.
        if (path == null) {
            return File.separator;
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
