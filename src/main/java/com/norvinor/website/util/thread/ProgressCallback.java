/*
 * Turns progress reports for a download split into parts into updates on the task's stored entity,
 * and hands finished or failed downloads to the dispatcher. Each report sums the parts' sizes and
 * speeds, writes them to the entity, saves it asynchronously, and on completion drops the URL's
 * group from the download manager before calling onDownloadFinished.
 */
package com.norvinor.website.util.thread;

import com.norvinor.website.cache.DownloadManager2;
import com.norvinor.website.cache.MainThreadProgressListener;
import com.norvinor.website.data.database.DownloadDao;

import java.util.List;

class ProgressCallback extends MainThreadProgressListener {

    /**
     * Passed unchanged to onDownloadFinished when the download completes.
     */
    final boolean verifyFile;
    final DownloadCallback downloadCallback;

    ProgressCallback(DownloadCallback downloadCallback, long totalSize, boolean verifyFile) {
        super(totalSize);
        this.downloadCallback = downloadCallback;
        this.verifyFile = verifyFile;
    }

    @Override
    protected void onPartsUpdate(List<Long> downloadedSize,
                                 long totalSize,
                                 float totalProgress,
                                 List<Float> currentSpeeds) {
        // A null or empty report has nothing to sum, so it changes nothing.
        if (downloadedSize == null || downloadedSize.size() <= 0) {
            return;
        }
        // a part's failure signal comes as speed -1: the running download has failed
        if (currentSpeeds.contains(-1f)) {
            // Only a status of 0 leads to marking the task failed; with any other status the
            // report is dropped, and in both cases its sizes are not saved.
            if (downloadCallback.task.getDownloadEntity().getStatus() == 0) {
                DownloadDispatcher.markTaskFailed(downloadCallback.context, downloadCallback.task);
            }
            return;
        }

        long total = 0;
        float speed = 0;
        StringBuilder threadsSize = new StringBuilder();
        StringBuilder threadsSpeed = new StringBuilder();
        // Assumes currentSpeeds has an entry for every part; sizes [100, 250] with speeds [1.5,
        // 2.0] give total 350, speed 3.5 and threadsSize "100,250".
        for (int i = 0; i < downloadedSize.size(); i++) {
            total += downloadedSize.get(i);
            speed += currentSpeeds.get(i);
            threadsSpeed.append(currentSpeeds.get(i));
            threadsSpeed.append(",");
            threadsSize.append(downloadedSize.get(i));
            if (i < downloadedSize.size() - 1) {
                threadsSize.append(",");
            }
        }

        // The same totals are saved either way; unzip decides whether they count as data size or
        // APK size.
        if (downloadCallback.unzip) {
            downloadCallback.task.getDownloadEntity().setDataDownloadSize(total);
            downloadCallback.task.getDownloadEntity().setmCurrentSpeed(speed);
            downloadCallback.task.getDownloadEntity().setThreadDownloadSize(threadsSize.toString());
            DownloadDao.updateDownloadStatusAsync(downloadCallback.context, downloadCallback.task.getDownloadEntity());
            // Completion needs both the reported progress at 1 and the summed bytes reaching
            // totalSize.
            if (totalProgress >= 1f && total >= totalSize) {
                DownloadManager2.getInstance(downloadCallback.context).forgetGroup(downloadCallback.url);
                downloadCallback.dispatcher.onDownloadFinished(downloadCallback.context, downloadCallback.task, verifyFile);
            }
        } else {
            downloadCallback.task.getDownloadEntity().setApkDownloadSize(total);
            downloadCallback.task.getDownloadEntity().setmCurrentSpeed(speed);
            downloadCallback.task.getDownloadEntity().setThreadDownloadSize(threadsSize.toString());
            DownloadDao.updateDownloadStatusAsync(downloadCallback.context, downloadCallback.task.getDownloadEntity());
            if (totalProgress >= 1f && total >= totalSize) {
                DownloadManager2.getInstance(downloadCallback.context).forgetGroup(downloadCallback.url);
                downloadCallback.dispatcher.onDownloadFinished(downloadCallback.context, downloadCallback.task, verifyFile);
            }
        }
    }

    /**
     * Single-part reports are ignored; only the combined report above acts.
     */
    @Override
    public void onPartProgress(long downloadedSize, long totalSize, float currentProgress, float currentSpeed) {

    }
}
