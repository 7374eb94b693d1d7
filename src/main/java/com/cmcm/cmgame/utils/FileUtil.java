/*
 * Recursive delete, clear and list helpers over java.io.File. deleteFile and clearDirectory call
 * each other so a directory is emptied before it is removed. listFiles walks every level and
 * returns only plain files.
 */
package com.cmcm.cmgame.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the first-packet cache.
 */
public class FileUtil {

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // File.delete removes only an empty directory, so its contents go first.
        if (file.isDirectory()) {
            clearDirectory(file.getPath());
        }
        // False when any child could not be removed, since delete then fails on the directory that
        // is still full.
        return file.delete();
    }

    /**
     * Deletes everything inside the directory, keeping the directory.
     */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a path that is not a directory or cannot be read; that counts
        // as nothing to clear.
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * All files under the directory, at any depth.
     */
    public static List<File> listFiles(String dir) {
        List<File> result = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // A missing path gives an empty list, not null.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are walked depth-first, and their files join the result while the
                // directories themselves never do.
                result.addAll(listFiles(file.getPath()));
            } else {
                result.add(file);
            }
        }
        return result;
    }
}
