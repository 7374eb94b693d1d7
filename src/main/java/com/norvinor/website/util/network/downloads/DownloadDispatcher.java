/*
 * Lazily creates one shared FileDownloadWorker and hands it every submitted task; a call with a
 * null context or task is dropped.
 */
package com.norvinor.website.util.network.downloads;

import android.content.Context;

import com.norvinor.website.util.thread.FileDownloadWorker;

public class DownloadDispatcher {
    private final FileDownloadWorker worker;

    /**
     * The worker thread starts here, once, when the single instance is built.
     */
    private DownloadDispatcher(Context context) {
        worker = new FileDownloadWorker(context);
        worker.start();
    }

    private static DownloadDispatcher instance;

    private static synchronized void ensureInstance(Context appContext) {
        if (instance == null) {
            instance = new DownloadDispatcher(appContext);
        }
    }

    public static synchronized void submit(Context appContext, FileTask task) {
        if (appContext == null || task == null) {
            return;
        }
        ensureInstance(appContext);
        instance.worker.addTask(task);
    }
}
