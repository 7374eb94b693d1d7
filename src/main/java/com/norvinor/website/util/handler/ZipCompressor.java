/*
 * Writes a collection of files and folders into a new zip using java.util.zip. compressFiles opens
 * the output, hands each top-level item to addToZip, and finishes and closes the stream in a
 * finally block, even when a write throws. addToZip walks folders depth first and builds each
 * entry name from its parent path joined by File.separator. File bytes are streamed in 1 KB
 * chunks.
 */
package com.norvinor.website.util.handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    /**
     * 压缩文件列表中的文件
     *
     * @param files   压缩文件列表
     * @param zipFile 生成的zip文件
     * @throws IOException 压缩失败会抛出异常
     */
    public static boolean compressFiles(Collection<File> files, File zipFile) throws IOException {
        // A null argument returns false before any zip file is created.
        if (files == null || zipFile == null) {
            return false;
        }
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            String basePath = "";
            for (File file : files) {
                // Top-level folders are placed under "Android/obb" and plain files go at the root.
                // For example, folder "com.a" holding "main.obb" becomes
                // "Android/obb/com.a/main.obb", while file "x.txt" stays "x.txt". Every entry gets
                // the same empty comment.
                if (!addToZip(file, file.isDirectory() ? "Android/obb" : basePath, zipOut, "")) {
                    return false;
                }
            }
        } finally {
            if (zipOut != null) {
                // finish writes the zip's central directory, which readers need to list the
                // entries.
                zipOut.finish();
                zipOut.close();
            }
        }
        return true;
    }

    private static boolean addToZip(File file, String parent, ZipOutputStream zipOut, String comment) throws IOException {
        // For an item at the root, the parent is blank, so no leading separator is added.
        String path = parent + (isBlank(parent) ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {//是文件夹的话,递归
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File f : fileList) {
                    if (!addToZip(f, path, zipOut, comment)) {
                        return false;
                    }
                }
            } else {//空文件夹需要保存一下
                // The trailing "/" marks a folder entry, so an empty folder still appears in the
                // archive.
                ZipEntry entry = new ZipEntry(path + "/");
                entry.setComment(comment);
                zipOut.putNextEntry(entry);
                zipOut.closeEntry();
            }

        } else {//如果是文件,直接添加
            BufferedInputStream bi = null;
            try {
                bi = new BufferedInputStream(new FileInputStream(file));
                ZipEntry entry = new ZipEntry(path);
                entry.setComment(comment);
                zipOut.putNextEntry(entry);
                int nNumber;
                byte[] buffer = new byte[1024];
                while ((nNumber = bi.read(buffer, 0, buffer.length)) != -1) {
                    zipOut.write(buffer, 0, nNumber);
                }
                zipOut.closeEntry();
            } finally {
                //关闭流
                if (bi != null) {
                    bi.close();
                }
            }
        }
        return true;
    }

    /**
     * Null and whitespace-only strings count as blank.
     */
    private static boolean isBlank(String string) {
        if (string == null) {
            return true;
        }
        int l = string.length();
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
