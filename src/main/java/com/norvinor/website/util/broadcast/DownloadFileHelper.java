/*
 * All packages go through one static UnzipTask, created with the application context and started
 * on first use, or again after the previous one has stopped. Each DownloadEntity is wrapped in a
 * BRTask and added to the worker's queue.
 */
package com.norvinor.website.util.broadcast;

import android.content.Context;

import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.util.network.downloads.BRTask;
import com.norvinor.website.util.thread.UnzipTask;

/**
 * Hands downloaded data packages to the one unzip worker (thread.UnzipTask), started on first use;
 * the worker reports through the numbered broadcasts.
 */
public class DownloadFileHelper {

    private static UnzipTask unzipWorker;

    /**
     * Queues the data package of this download for unpacking.
     */
    public static synchronized void enqueue(Context context, DownloadEntity entity) {
        // A null context or entity is ignored.
        if (context == null || entity == null) {
            return;
        }
        // Under the class lock two callers can't both start a worker; a worker whose isAlive is
        // false is replaced by a new one.
        if (unzipWorker == null || !unzipWorker.isAlive()) {
            unzipWorker = new UnzipTask(context.getApplicationContext());
            unzipWorker.start();
        }
        unzipWorker.addTask(new BRTask(entity));
    }

    /**
     * A data package has finished downloading: it is unpacked next.
     */
    public static void processDataFile(Context context, DownloadEntity entity) {
        enqueue(context, entity);
    }
}
