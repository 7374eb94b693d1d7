/*
 * A single worker thread downloads queued FileTasks one at a time over HttpURLConnection to each
 * task's save path. Callers hand tasks to addTask, which stores them in a TaskQueue keyed by URL
 * and wakes the thread. doWork takes them through takeTask, which waits on the worker's monitor
 * while the queue is empty. Progress is written into the task, and state changes are broadcast
 * with action 2.
 */
package com.norvinor.website.util.thread;

import android.content.Context;
import android.content.Intent;

import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.network.downloads.FileTask;
import com.norvinor.website.util.queue.TaskQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadWorker extends AsyncTask {

    private final Context appContext;

    /**
     * Guarded by the worker's own monitor, since every access goes through a synchronized method.
     */
    private final TaskQueue<String, FileTask> taskQueue;

    public FileDownloadWorker(Context appContext) {
        this.taskQueue = new TaskQueue<>();
        this.appContext = appContext.getApplicationContext();
    }

    private synchronized boolean offerTask(FileTask task) {
        return taskQueue.putTask(task.getUrl(), task);
    }

    private void broadcastTaskStatus(FileTask task) {
        // Tasks with show type NONE are announced only on SUCCESS or FAIL; all other tasks are
        // announced on every status change made here.
        if (task.getShowType() == FileTask.ShowType.NONE
                && task.getStatus() != FileTask.FileTaskStatus.SUCCESS
                && task.getStatus() != FileTask.FileTaskStatus.FAIL) {
            return;
        }
        Intent intent = new Intent(BroadcastActions.getAction(appContext, 2));
        intent.putExtra("extra_object", task);
        appContext.sendBroadcast(intent);
    }

    @Override
    protected void doWork() {
        while (!Thread.interrupted()) {
            FileTask fileTask = takeTask();
            // A null here means the wait ended without a task, so the loop re-checks the interrupt
            // flag and polls again.
            if (fileTask == null) {
                continue;
            }

            // Without a network the task fails at once and is not retried.
            if (!DeviceUtils3.isNetworkAvailable(appContext)) {
                fileTask.setStatus(FileTask.FileTaskStatus.FAIL);
                broadcastTaskStatus(fileTask);
                continue;
            }

            URL url = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                String urlStr = fileTask.getUrl();
                url = new URL(urlStr);

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                // Redirects are not followed, so a 3xx reply is not HTTP_OK and ends in the
                // IOException path.
                connection.setInstanceFollowRedirects(false);
                connection.connect();

                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    final int fileLength = connection.getContentLength();
                    // A missing or zero length fails the task before any file is opened, so there
                    // is nothing to delete.
                    if (fileLength > 0) {
                        inputStream = connection.getInputStream();

                        outputStream  = new FileOutputStream(fileTask.getSavePath(appContext));
                        final byte[] b = new byte[1024];
                        int totalRead = 0;

                        while (!Thread.currentThread().isInterrupted()) {
                            int read = inputStream.read(b);
                            if (read == -1) {
                                break;
                            }
                            totalRead  += read;
                            outputStream.write(b, 0, read);
                            // The product is computed as long because 30,000,000 bytes times 100
                            // would overflow an int; e.g. 512 of 2048 bytes gives 25.
                            fileTask.setProgress((int) (totalRead * 100L / fileLength));
                        }
                        // An interrupt mid-transfer becomes an IOException, so the catch below
                        // deletes the partial file and marks the task failed.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IOException();
                        }
                        fileTask.setStatus(FileTask.FileTaskStatus.SUCCESS);
                        broadcastTaskStatus(fileTask);
                        continue;
                    } else {
                        fileTask.setStatus(FileTask.FileTaskStatus.FAIL);
                        broadcastTaskStatus(fileTask);
                    }
                } else {
                    throw new IOException();
                }
            } catch (Exception e) {
                // Any failure removes whatever was written at the save path.
                FileUtils2.deleteFile(fileTask.getSavePath(appContext));
                e.printStackTrace();
                fileTask.setStatus(FileTask.FileTaskStatus.FAIL);
                broadcastTaskStatus(fileTask);
            } finally {
                // 关闭输入流
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 关闭输出流
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private synchronized boolean isQueueEmpty() {
        return taskQueue.size() <= 0;
    }

    /**
     * Waiting releases the monitor so addTask can enter and notify; the caller then gets null and
     * must poll again. An interrupt restores the flag so the doWork loop ends.
     */
    private synchronized FileTask takeTask() {
        FileTask fileTask = taskQueue.pollLast();
        if (fileTask == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        return fileTask;
    }

    /**
     * A false result from the queue marks the task WAITING and announces it; the worker is woken
     * whenever the queue holds anything.
     */
    public synchronized void addTask(FileTask task) {
        if (!offerTask(task)) {
            task.setStatus(FileTask.FileTaskStatus.WAITING);
            broadcastTaskStatus(task);
        }
        if (!isQueueEmpty()) {
            notifyAll();
        }
    }

}
