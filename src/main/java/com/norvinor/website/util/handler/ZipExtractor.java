/*
 * Extracts a zip into an output folder while reporting a running byte total, and separately
 * inspects an archive to choose where it should go. An instance holds a cancel flag, checked
 * between entries and between 1 KB chunks. It also holds the path assigned to the last .apk entry,
 * which getApkPath returns after extractZip. .apk entries are redirected to a fixed folder under
 * external storage. Any file whose existing copy already has the entry's length is counted without
 * being rewritten. getZipInfo is static and reads only entry names and sizes.
 */
package com.norvinor.website.util.handler;

import android.os.Environment;

import com.norvinor.website.data.entity.ZipModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipExtractor {

    /**
     * 是否取消解压
     */
    private boolean cancelled = false;
    /**
     * Stays null until extractZip meets a .apk entry. It is set for each .apk entry, even when the
     * file already exists.
     */
    private String apkPath;

    private boolean isCancelled() {
        return cancelled;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * zipSize is only checked for zero, which returns false. Otherwise the result is true once the
     * walk ends, even after cancellation, and false on any exception.
     */
    public boolean extractZip(String zipFileString, String outPathString, long zipSize, ProgressListener progressListener) {
        File zipFile = new File(zipFileString);
        ZipFile zipFile2 = null;
        try {
            // Opens the archive with GBK so that non-UTF-8 entry names decode.
            zipFile2 = new ZipFile(zipFile, "GBK");
            long progresssize = 0;
            if (zipSize == 0) {
                return false;
            }
            Enumeration<?> enumeration = zipFile2.getEntries();
            ZipEntry zipEntry;
            while (enumeration.hasMoreElements() && !isCancelled()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                String entryName = zipEntry.getName();
                // Backslashes are turned into slashes so that Windows-style names map to folders.
                String outPutPath = (outPathString + "/" + entryName).replace("\\", "/");
                // Entries that would land outside the output folder are skipped.
                if (!isInsideDirectory(outPathString, new File(outPutPath))) {
                    continue;
                }
                if (zipEntry.isDirectory()) {// 文件夹
                    File outPutFile = new File(outPutPath);
                    if (!outPutFile.exists()) {
                        outPutFile.mkdirs();
                    }
                } else {//文件
                    //判断是否为apk
                    File outPutFile;
                    // .apk entries are written to a fixed apps folder, named from the hash of the
                    // entry name plus its size. The same entry therefore maps to the same file on
                    // every run; for example, "game.apk" of 1000 bytes hashes the string
                    // "game.apk1000".
                    if (entryName.toLowerCase().endsWith(".apk")) {
                        String path = externalStoragePath + "/Android/data/com.norvinor.market//apps/";
                        outPutFile = new File(path);
                        if (!outPutFile.exists()) {
                            outPutFile.mkdirs();
                        }
                        String name = entryName + zipEntry.getSize();
                        apkPath = path + name.hashCode() + ".apk";
                        outPutFile = new File(apkPath);
                    } else {
                        outPutFile = new File(outPutPath);
                    }
                    //判断文件是否已经存在，存在:进度增加,不存在:进行解压
                    if (FileUtils2.getFileLength(outPutFile) == zipEntry.getSize()) { //文件已存在
                        progresssize += zipEntry.getSize();
                        progressListener.onProgress(progresssize);
                    } else {//文件不存在或不完整
                        //条目位于子目录中
                        if (entryName.contains("/") || entryName.contains("\\")) {
                            //创建输出文件的父目录
                            String obbPath = outPutPath.substring(
                                    0, outPutPath.lastIndexOf("/"));
                            // The parent folder is taken as outPutPath up to its last "/".
                            File file = new File(obbPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The bytes go to outPutFile, which for an .apk entry is apkPath and
                            // not the path inside the folder.
                            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outPutFile));
                            BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile2.getInputStream(zipEntry));
                            byte buffer[] = new byte[1024];
                            int count = bufferedInputStream.read(buffer);
                            int speed = 0;
                            while (count != -1) {
                                outputStream.write(buffer, 0, count);
                                count = bufferedInputStream.read(buffer);
                                progresssize += count;
                                //当累计到200次即0.2mb更新进度条
                                speed++;
                                // Progress is reported after every 201 chunks of up to 1 KB, about
                                // 200 KB, and once more after the loop.
                                if (speed > 200) {
                                    progressListener.onProgress(progresssize);
                                    speed = 0;
                                }
                                // Cancelling stops in the middle of an entry and leaves a partial
                                // file. Its length then differs from the entry size, so a later
                                // run extracts it again.
                                if (isCancelled()) {
                                    break;
                                }
                            }
                            progressListener.onProgress(progresssize);
                            outputStream.close();
                            bufferedInputStream.close();
                        } else {
                            // An .apk at the archive root is written to the apkPath chosen above.
                            if (entryName.toLowerCase().endsWith(".apk")) {
                                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(apkPath));
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile2.getInputStream(zipEntry));
                                byte buffer[] = new byte[1024];
                                int count = bufferedInputStream.read(buffer);
                                int speed = 0;
                                while (count != -1) {
                                    outputStream.write(buffer, 0, count);
                                    count = bufferedInputStream.read(buffer);
                                    progresssize += count;
                                    //当累计到200次即0.2mb更新进度条
                                    speed++;
                                    if (speed > 200) {
                                        progressListener.onProgress(progresssize);
                                        speed = 0;
                                    }
                                    if (isCancelled()) {
                                        break;
                                    }
                                }
                                progressListener.onProgress(progresssize);
                                outputStream.close();
                                bufferedInputStream.close();
                            } else {
                                // Other files at the archive root are not written. Only their size
                                // is added to the progress total.
                                progresssize += zipEntry.getSize();
                                progressListener.onProgress(progresssize);
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            // Any exception ends the extraction with false.
            String msg = ex.getMessage();
            return false;
        } finally {
            // closeQuietly ignores errors raised while closing.
            ZipFile.closeQuietly(zipFile2);
        }
    }

    /**
     * Set when the instance is built, before any method can use it.
     */
    private final String externalStoragePath = Environment.getExternalStorageDirectory().toString();

    /**
     * Same containment check as in FileUtils2: canonical paths, with a separator-terminated
     * prefix.
     */
    private static boolean isInsideDirectory(String baseDir, File target) throws java.io.IOException {
        String base = new File(baseDir + "/").getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Returns the total uncompressed size and a chosen export path, or null if reading fails. This
     * archive is opened without GBK.
     */
    public static ZipModel getZipInfo(String zipFileString) {
        ZipModel zipModel = new ZipModel();
        long length = 0;
        String exportPath = "";
        String externalPath = Environment.getExternalStorageDirectory().toString();
        boolean isGpk = zipFileString.toLowerCase().endsWith(".gpk");
        ZipFile zipFile2 = null;
        try {
            zipFile2 = new ZipFile(zipFileString);
            Enumeration<ZipEntry> emu = zipFile2.getEntries();
            ZipEntry zipEntry;
            while (emu.hasMoreElements()) {
                zipEntry = (ZipEntry) emu.nextElement();
                // Sizes are summed for every entry, folders included.
                length += zipEntry.getSize();
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory()) {//文件
                    // Only a file entry inside a folder can set the path. Once the path is
                    // non-empty, later entries no longer change it.
                    if (exportPath.equals("")
                            && (entryName.toLowerCase().contains("/")
                            || entryName.toLowerCase().contains("\\"))) {
                        if (isGpk && exportPath.equals("")) {
                            // For a .gpk, "Android/obb/x/a.obb" gives the storage root.
                            // "pkg/Android/..." leaves the path empty, so the next entry decides.
                            // "pkg/files/a" gives Android/data, and "pkg/a.obb" gives Android/obb.
                            if (entryName.toLowerCase().startsWith("android/")
                                    || entryName.toLowerCase().startsWith("android\\")) {
                                exportPath = externalPath;
                            } else if (entryName.toLowerCase().contains("/android/")
                                    || entryName.toLowerCase().contains("\\android\\")) {
                                // 条目已包含Android目录,导出路径保持为空
                            } else if (entryName.toLowerCase().contains("/files/")
                                    || entryName.toLowerCase().contains("\\files\\")) {
                                exportPath = externalPath + "/Android/data";
                            } else {
                                exportPath = externalPath + "/Android/obb";
                            }
                        } else {
                            // Any other archive with files in folders exports to the storage root.
                            exportPath = externalPath;
                        }
                    }
                }
            }
            zipModel.setUnSize(length);
            // The path stays "" when no file entry sits inside a folder.
            zipModel.setExportPath(exportPath);
            return zipModel;
        } catch (Exception e) {
            return null;
        } finally {
            ZipFile.closeQuietly(zipFile2);
        }
    }
}
