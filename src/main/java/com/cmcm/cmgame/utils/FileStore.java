/*
 * Reads and writes whole text files as UTF-8 and provides a cmgamesdk folder under the app's cache
 * directory for them. Writing replaces any existing file and logs a failure instead of throwing.
 * Reading returns null on failure, so callers handle a missing file and an unreadable one the same
 * way.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

import com.cmcm.cmgame.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The SDK's cache files (the game data it fetched, read again on the next start).
 */
public class FileStore {

    /**
     * The SDK's cache directory, made when missing; null when there is none.
     */
    public static File getCacheFile(Context context) {
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "cmgamesdk");
        // If the folder is missing and mkdirs fails, the caller gets null and must cope without a
        // cache.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static void writeText(String path, String text) {
        // FileOutputStream empties the file first, and try-with-resources closes the writer even
        // when writing fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), Charset.forName("UTF-8"))) {
            // A null text writes an empty file instead of failing.
            writer.write(text == null ? "" : text);
        } catch (IOException e) {
            Logger.warn("gamesdk_FileStore", "write " + path + " failed: " + e.getMessage());
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readText(String path) {
        File file = new File(path);
        // A directory or a missing path yields null without any attempt to open it.
        if (!file.isFile()) {
            return null;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read reports end of file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte character
            // split across two chunks still decodes correctly.
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
