/*
 * Compresses a bitmap into a file at the given path, creating missing parent folders first, and
 * returns the file or null.
 */
package com.norvinor.website.util.file;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a bitmap to a file.
 */
public class FileUtils3 {

    /**
     * The written file, or null when it could not be written.
     */
    public static File saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder still does not exist, opening the
        // stream throws and the catch returns null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress writes through the stream with this format and quality (PNG ignores
            // quality); false means nothing usable was written.
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
