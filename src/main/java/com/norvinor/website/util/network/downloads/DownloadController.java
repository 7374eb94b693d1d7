package com.norvinor.website.util.network.downloads;

import android.content.Context;

import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.util.StringUtils;

/**
 * Static front end for the shared download dispatcher, which is created on the first addTask.
 */
public class DownloadController {
    private static DownloadController instance;
    private static com.norvinor.website.util.thread.DownloadDispatcher taskPool;

    private DownloadController(Context appContext) {
        taskPool = new com.norvinor.website.util.thread.DownloadDispatcher(appContext);
    }

    private static synchronized void ensureInstance(Context appContext) {
        if (instance == null) {
            instance = new DownloadController(appContext);
        }
    }

    public static synchronized void enqueue(Context appContext, DownloadEntity downloadEntity) {
        if (appContext == null) return;
        addTask(appContext, downloadEntity);
    }

    /**
     * add download task to dispatcher queue
     *
     * @param appContext required
     */
    public static synchronized void addTask(Context appContext, DownloadEntity downloadEntity) {
        if (appContext == null) return;
        // The task is built before the pool exists, and a null entity fails here.
        BRTask task = new BRTask(downloadEntity);
        ensureInstance(appContext);
        // BRTask fills only one of the two, so at most one download starts per call.
        if (!StringUtils.isEmpty(task.getDataUrl())) {
            taskPool.startDownload(task.getDataUrl(), task);
        }
        if (!StringUtils.isEmpty(task.getTag())) {
            taskPool.startDownload(task.getTag(), task);
        }
    }

    /**
     * Not synchronized; does nothing if no task was ever added.
     */
    public static void stopDownload(Context context, DownloadEntity entity) {
        if (context == null || entity == null || instance == null || taskPool == null) {
            return;
        }
        taskPool.cancelDownload(context, entity);
    }

    /**
     * Starts the download again from its record: a running task is stopped first.
     */
    public static synchronized void restart(Context context, DownloadEntity entity) {
        stopDownload(context, entity);
        enqueue(context, entity);
    }

    /**
     * Brings the task in line with the record's status: downloading (0) starts it, any other
     * status stops it.
     */
    public static synchronized void applyStatus(Context context, DownloadEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.getStatus() == DownloadEntity.STATUS_DOWNLOADING) {
            enqueue(context, entity);
        } else {
            stopDownload(context, entity);
        }
    }
}
