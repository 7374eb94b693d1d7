/*
 * Runs a long-lived worker that unpacks downloaded zip archives into external storage, one queued
 * download at a time. Producers call addTask, which stores the task under its key and wakes the
 * worker; doWork repeatedly takes a task through onComplete, which waits on the same monitor while
 * the queue is empty. For each task it checks free space against the expected unpacked size and
 * extracts entries with unzipTask, adding byte counts to the download entity. It then saves the
 * zip status and broadcasts success, or broadcasts an error message on failure. The entity's
 * cancelZip flag stops extraction between chunks and between entries.
 */
package com.norvinor.website.util.thread;

import com.norvinor.website.R;
import android.content.Context;
import android.content.Intent;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.network.downloads.BRTask;
import com.norvinor.website.util.queue.TaskQueue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnzipTask extends AsyncTask {

    private final Context context;
    /**
     * Pending work keyed by task key; it is touched only inside synchronized methods, whose shared
     * monitor is also the one used for wait and notifyAll.
     */
    private final TaskQueue<String, BRTask> taskQueue = new TaskQueue<>();

    public UnzipTask(Context context) {
        this.context = context;
    }

    private synchronized void putTask(BRTask task) {
        taskQueue.putTask(task.getKey(), task);
    }

    @Override
    protected void doWork() {
        // Interrupting the thread ends the loop; onComplete restores the interrupt flag after an
        // interrupted wait so that this check sees it.
        while (!Thread.interrupted()) {
            BRTask task = onComplete();
            // A null task means the wait ended through notify or interrupt without an entry being
            // taken, so the loop polls again.
            if (task == null) {
                continue;
            }
            // not enough free storage for the unpacked data
            if (task.getDownloadEntity().getmUnzipSize() > 0 && DeviceUtils3.getExternalStorageAvailableSize(context) < task.getDownloadEntity().getmUnzipSize()) {
                task.getDownloadEntity().setCancelZip(true);
                Intent error = new Intent(BroadcastActions.getAction(context, 6));
                error.putExtra("extra_object", context.getString(R.string.sd_unzip_prompt));
                context.sendBroadcast(error);
                continue;
            }
            try {
                unzipTask(task);
                // A cancel during extraction leaves the files written so far and skips the success
                // status and broadcast.
                if (task.getDownloadEntity().isCancelZip()) {
                    continue;
                }
                // Status 1 is saved and the entity is broadcast with action 5 only when no cancel
                // was seen.
                task.getDownloadEntity().setZipStatus(1);
                DownloadDao.updateDownloadStatusAsync(context, task.getDownloadEntity());
                Intent intent = new Intent(BroadcastActions.getAction(context, 5));
                intent.putExtra("extra_object", task.getDownloadEntity());
                context.sendBroadcast(intent);

            } catch (Exception e) {
                Intent error = new Intent(BroadcastActions.getAction(context, 6));
                error.putExtra("extra_object", context.getString(R.string.sd_unzip_exception_prompt));
                context.sendBroadcast(error);
                task.getDownloadEntity().setCancelZip(true);
                task.getDownloadEntity().setZipException(true);
                e.printStackTrace();
            }
        }
    }

    /**
     * True when nothing is queued; addTask uses it to skip notifyAll when the worker would find
     * nothing to take.
     */
    private synchronized boolean onCancelled() {
        return taskQueue.size() <= 0;
    }
    private void unzipTask(BRTask task) throws IOException {
        // Entry names are decoded as GBK, so non-ASCII names in the archive turn into the matching
        // paths.
        ZipFile zipFile = new ZipFile(task.getSavePath(context), "GBK");
        Enumeration<ZipEntry> zipEntries = zipFile.getEntries();
        String packageName = task.getDownloadEntity().getPackageName();
        // Files under this package's obb folder are removed before extraction; with ignore set,
        // every directory in that tree is kept and only files are deleted.
        File obbFile = new File(DeviceUtils2.getExternalStorageRoot(context) + "/" + "Android" + "/" + "obb" + "/" + packageName + "/");
        if (obbFile.exists()) {
            deleteRecursively(obbFile, true);
        }
        // The canonical storage root is computed once and used to skip entries that would resolve
        // outside it.
        String storageRoot = new File(DeviceUtils2.getExternalStorageRoot(context) + "/").getCanonicalPath();
        ZipEntry entry;
        // The cancel flag is checked before each entry, so a cancel takes effect by the end of the
        // current entry at the latest.
        while (zipEntries.hasMoreElements() && !task.getDownloadEntity().isCancelZip()) {
            entry = zipEntries.nextElement();
            String entryName = entry.getName();
            String entryPath = DeviceUtils2.getExternalStorageRoot(context) + "/" + entryName;
            // For example, an entry named ../../data/x resolves above the storage root, so it is
            // skipped and nothing is written for it.
            if (!isWithin(storageRoot, entryPath)) {
                continue;
            }

            if (entry.isDirectory()) {
                /* 文件夹 */
                //没有文件夹
                File folder = new File(entryPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } else {
                int index = entryPath.lastIndexOf("/");
                /*
                 *
                 * 获取到最后一个/的位置，就可以截出内容，得到文件夹路径，比如
                 * entryName：girl/giral.txt name ：giral.txt entryPath
                 * =="/mnt/sdcard/girl/giral.txt" folderPath =
                 * "/mnt/sdcard/girl" new
                 * File(folderPath).mkdirs();//最终创建了文件夹
                 */
                String folderPath = entryPath.substring(0, index);
                File folderF = new File(folderPath);

                if (!folderF.exists()) {
                    folderF.mkdirs();
                }

                long size = entry.getSize();

                File zipEntryFile;

                // Any entry ending in .apk, whatever its folder, is written to the task's own file
                // path; all other entries keep their own path under the storage root.
                if (entryName.toLowerCase().endsWith(".apk")) {
                    zipEntryFile = new File(task.getFilePath(context));
                } else if (entryName.toLowerCase().endsWith(".obb")) {
                    zipEntryFile = new File(entryPath);
                } else {
                    zipEntryFile = new File(entryPath);
                }

                // already unpacked with the expected size
                if (FileUtils2.getFileLength(zipEntryFile) == size) {
                    // A matching length still counts toward progress, so the running total stays
                    // comparable with the expected unzip size; a partly written file has a
                    // different length and is written again.
                    task.getDownloadEntity().addZipSize(entry.getSize());
                    continue;
                }

                // The nested-entry branch writes to the file chosen above, so an .apk entry with a
                // folder in its name goes to the apk path.
                if (entryName.contains("/")) {
                    String outPath = zipEntryFile.getPath();
                    final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outPath));
                    final BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    final byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks; a cancel breaks out after the current chunk, and
                    // the partial file is closed.
                    int l = bis.read(buf);

                    while (l != -1) {
                        os.write(buf, 0, l);
                        //解压进度
                        l = bis.read(buf);
                        task.getDownloadEntity().addZipSize(l);
                        if (task.getDownloadEntity().isCancelZip()) {
                            break;
                        }
                    }
                    File file = new File(DeviceUtils2.getExternalStorageRoot(context) + "/" + entryName);
                    os.close();
                } else {//根目录
                    // Only root-level entries whose name is longer than four characters and ends
                    // in .apk in any case are written; other root-level files, such as readme.txt,
                    // are not extracted.
                    if (entryName.length() > 4) {
                        String str = entryName.substring(entryName.length() - 4, entryName.length());
                        if (".apk".equalsIgnoreCase(str)) {
                            String zipPath = task.getFilePath(context);
                            final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(zipPath));
                            final BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                            final byte[] buf = new byte[1024];
                            int l = bis.read(buf);
                            while (l != -1) {
                                os.write(buf, 0, l);
                                //解压进度

                                l = bis.read(buf);
                                task.getDownloadEntity().addZipSize(l);
                                if (task.getDownloadEntity().isCancelZip()) {
                                    break;
                                }
                            }
                            os.close();
                        }
                    }
                }
            }
        }
        zipFile.close();
    }

    /**
     * True when path resolves to the base itself or to somewhere below it; the separator added to
     * the prefix keeps a base of /storage/emulated/0 from matching /storage/emulated/0x.
     */
    private static boolean isWithin(String canonicalBase, String path) throws IOException {
        String target = new File(path).getCanonicalPath();
        String prefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
        return target.equals(canonicalBase) || target.startsWith(prefix);
    }

    /**
     * With ignore false, each directory is deleted after its children; with ignore true, the same
     * walk removes only files.
     */
    private void deleteRecursively(File file, boolean ignore) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int count = 0; count < files.length; ++count) {
                deleteRecursively(files[count], ignore);
            }

            if (ignore) {
                return;
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A task whose key is already queued is not added again, but the worker is still woken as long
     * as the queue holds work.
     */
    public synchronized void addTask(BRTask task) {
        task.setTaskId(task.getTaskId());
        boolean succ = taskQueue.hasTask(task.getKey());
        if (succ) {
            if (!onCancelled()) {
                notifyAll();
            }
        } else {
            putTask(task);
            if (!onCancelled()) {
                notifyAll();
            }
        }
    }

    private synchronized BRTask onComplete() {
        // Takes whichever entry TaskQueue.pollLast returns; on an empty queue the thread waits,
        // releasing the monitor so addTask can run, and then returns null so that doWork polls
        // again.
        BRTask task = taskQueue.pollLast();
        if (task == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
        return task;
    }

}
