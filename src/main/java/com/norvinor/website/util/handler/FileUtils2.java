/*
 * Static helpers that create, measure, hash, delete, copy, zip and unzip files, format byte counts
 * and build Uris for sharing. Zipping creates the target folder, then hands the work to
 * ZipCompressor. Unzipping opens the archive with the Apache zip library in GBK and writes a
 * single entry, reporting bytes to an optional DownloadEntity that can also cancel the job. Many
 * methods catch their own exceptions, print them, and return null, 0, false or an empty string
 * instead of throwing. No method keeps state between calls.
 */
package com.norvinor.website.util.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.norvinor.website.data.entity.DownloadEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileUtils2 {


    /**
     * If the path already exists, the File is returned as it is, even when it is a folder.
     * Otherwise missing parent folders are made first, because createNewFile cannot create them,
     * and null is returned if creation throws.
     */
    public static File createFile(String str) {
        File f = new File(str);
        if (f.exists()) {
            return f;
        }
        try {
            File tempDir = f.getParentFile();
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            f.createNewFile();
            return f;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static void deleteFile(String filePath) {
        deleteFile(filePath, false);
    }

    /**
     * Returns 0 both for a missing path and when any exception is thrown.
     */
    public static long getFileLength(String filePath) {
        long length = 0;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                length = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Adds up the uncompressed size recorded for every entry, folders included. Returns 0 if the
     * archive cannot be opened.
     */
    public static long getZipUncompressedSize(String zipFile) {
        long length = 0;
        try {
            @SuppressWarnings("resource")
            ZipFile z = new ZipFile(zipFile);
            Enumeration<ZipEntry> zList = z.getEntries();
            ZipEntry zipEntry;
            while (zList.hasMoreElements()) {
                zipEntry = zList.nextElement();
                length += zipEntry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * A missing file and a zero-length file both count as empty.
     */
    public static boolean isFileEmpty(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 计算文件的MD5值
     */
    public static String getFileMd5(File file) {
        // Null, missing paths and folders give "" without opening any stream.
        if (file == null || !file.isFile() || !file.exists()) {
            return "";
        }
        FileInputStream fis = null;
        StringBuilder md5 = new StringBuilder();
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // The file is read in 8 KB chunks, so it never has to fit in memory at once.
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = fis.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            byte[] digest = digester.digest();
            for (byte b : digest) {
                // Masking with 0xFF reads the byte as unsigned, so -1 becomes 255 and gives "ff".
                // A value of 10 gives "a", which is padded to "0a". Each byte therefore adds
                // exactly two characters, and the 16-byte digest yields 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                md5.append(hex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any failure happens before the hex loop runs, so a failed read returns "". A successful
        // read returns uppercase hex.
        return md5.toString().toUpperCase();
    }

    /**
     * 获取文件的大小
     */
    public static long getFileLength(File file) {
        if (!file.exists()) {
            return 0L;
        }
        return file.length();
    }

    /**
     * Total size of a folder's files, its subfolders included; a plain file gives its own length
     * and a missing one 0.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        // A plain file ends the recursion. Folders add up the sizes of their children.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        // listFiles gives null for an unreadable folder, and such a folder adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath, boolean ignoreRoot) {
        deleteFile(new File(filePath), ignoreRoot);
    }

    /**
     * 删除文件，可以是单个文件或文件夹
     *
     * @param file       要删除的文件或目录
     * @param ignoreRoot 为true时只删除文件,保留目录
     */
    public static void deleteFile(File file, boolean ignoreRoot) {
        // A missing path does nothing.
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // ignoreRoot is passed down, so with true every subfolder is kept as well. For
            // a/b/c.txt, only c.txt is removed and both a and b stay.
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i], ignoreRoot);
            }
            if (!ignoreRoot) {
                file.delete();
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 递归删除文件夹及其文件
     *
     * @param fileOrDirectory 需要删除的文件或者文件夹
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Unlike deleteFile, this always removes folders and copes with listFiles returning null.
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {

            File[] childFile = fileOrDirectory.listFiles();
            // An empty or unreadable folder is deleted directly.
            if (childFile == null || childFile.length == 0) {
                fileOrDirectory.delete();
                return;
            }

            for (int i = 0; i < childFile.length; i++) {
                deleteRecursively(childFile[i]);
            }

            // The folder is deleted last because File.delete fails on a folder that still has
            // children.
            fileOrDirectory.delete();
        }
    }

    /***
     * 格式化文件大小KB,MB,GB
     */
    public static String formatSize(long size) {
        String fileSize;
        // size / 1024 is long division, so the part below one KB is dropped before the float
        // conversion. For example, 1536 bytes gives 1 and "1.0KB", and 500 bytes gives "0.0KB".
        float tempSize = size / 1024;
        // Values under 1024 KB use Float's default text followed by "KB".
        if (tempSize < 1024) {
            fileSize = tempSize + "KB";
        } else if ((tempSize / 1024) < 100) {
            DecimalFormat decFormat = new DecimalFormat("#.00");
            fileSize = decFormat.format(tempSize / 1024) + "MB";
        } else if ((tempSize / 1024) < 999) {
            DecimalFormat decFormat = new DecimalFormat("#.0");
            fileSize = decFormat.format(tempSize / 1024) + "MB";
        } else {
            // Sizes of 999 MB and above are divided down to GB and shown with two decimals.
            DecimalFormat decFormat = new DecimalFormat("#.00");
            fileSize = decFormat.format(tempSize / 1024 / 1024) + "GB";
        }
        return fileSize;
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        // From Android 7.0 on, a content Uri comes from FileProvider with a fixed authority. The
        // file must lie in a path that provider shares. Older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.norvinor.market.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 复制单个文件
     */
    public static boolean copyFile(String sourcePathName, String targetPathName) {
        // Any exception, including a missing source, gives false. An existing target is
        // overwritten.
        try {
            //如果目录不存在,创建目录
            File targetDirectory = new File(targetPathName).getParentFile();
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs();
            }

            //准备拷贝
            InputStream input = new FileInputStream(sourcePathName);
            OutputStream output = new FileOutputStream(targetPathName);
            byte[] b = new byte[1024];

            //开始拷贝
            int len;
            // The file is copied in chunks of up to 1 KB until read returns -1.
            while ((len = input.read(b)) > 0) {
                output.write(b, 0, len);
            }
            input.close();
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param targetZipFile 生成的zip文件全路径
     * @param files         需要打包得文件列表
     */
    public static boolean zipFiles(String targetZipFile, Collection<File> files) {
        try {
            File zipFile = new File(targetZipFile);
            //如果目录不存在,创建目录
            File targetDirectory = zipFile.getParentFile();
            // The folder for the zip is made first, because ZipCompressor opens the file directly.
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs();
            }
            // Returns ZipCompressor's result. Any exception is printed and gives false.
            return ZipCompressor.compressFiles(files, zipFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 解压文件
     *
     * @param fileName      zip文件所在路径
     * @param exportPath    解压到指定路径，如/storge/emulated/0
     * @param downloadModel 下载实体
     * @return 解压的条目名称，取消时返回空字符串
     */
    public static String unzipFile(String fileName, String exportPath, @Nullable DownloadEntity downloadModel) {
        // Opens the archive with GBK so non-UTF-8 entry names decode. Only the first entry whose
        // lowercased name does not contain ".txt" is written. The result is that entry's name, ""
        // if nothing was extracted, the unzip was cancelled or an IOException hits mid-copy.
        String filePath = "";
        ZipFile zipFile;
        @SuppressWarnings("rawtypes")
        Enumeration emu;
        String gbkPath;
        try {
            // If the archive cannot be opened, "" is returned before anything is written.
            zipFile = new ZipFile(fileName, "GBK");
            emu = zipFile.getEntries();
            File file = new File(exportPath);
            // Creates the export folder, including its parent, before any entry is written.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.mkdirs();
            }
            gbkPath = "";
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        }
        boolean cancelled = false;
        try {
            ZipEntry entry;
            InputStream in;
            FileOutputStream out;
            int count;
            byte[] buff = new byte[1024];
            while (emu.hasMoreElements()) {
                entry = (ZipEntry) emu.nextElement();
                gbkPath = entry.getName();
                // The test is case-insensitive and matches any name that contains ".txt", not only
                // names that end with it.
                if (gbkPath.toLowerCase(Locale.CHINESE).contains(".txt")) continue;
                File file = new File(exportPath + "/" + gbkPath);
                // Entries whose canonical path leaves exportPath, such as "../x", are skipped
                // without being written.
                if (!isInsideDirectory(exportPath, file)) continue;
                // 覆盖已存在的文件,并创建父目录
                if (file.exists()) {
                    // An existing file is deleted and recreated empty, so old content never mixes
                    // with the new bytes.
                    file.delete();
                }
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                in = new BufferedInputStream(zipFile.getInputStream(entry));
                out = new FileOutputStream(file);

                // 循环读取文件
                count = in.read(buff);
                while (count != -1) {
                    out.write(buff, 0, count);
                    count = in.read(buff);
                    if (downloadModel != null) {
                        downloadModel.addZipSize(count);
                    }
                }
                in.close();
                out.close();
                // Cancellation is checked only after the whole entry has been copied. When it is
                // set, the new file is deleted and "" is returned.
                if (downloadModel != null && downloadModel.isCancelZip()) {
                    file.delete();
                    cancelled = true;
                }
                // 只解压第一个非txt条目
                break;
            }
            // gbkPath holds the last name read, including names of skipped entries. If every entry
            // is skipped, the last skipped name is what gets returned.
            if (!cancelled) {
                filePath = gbkPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
        // Canonical paths resolve ".." and links before the comparison. Adding the separator to
        // the prefix stops base "/sd/out" from accepting "/sd/outside/x", while "/sd/out/a" and
        // the base itself are accepted.
        String base = new File(baseDir + "/").getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

}
