/*
 * Handles the reply to the size-probing GET that DownloadDispatcher.downloadFile sends. It turns
 * the response into the body's content length and decides whether an MD5 check is needed. It
 * rebuilds per-part resume offsets from the saved entity. It then either finishes at once when the
 * file on disk is already complete, or hands the URL to the multi-part downloader with a
 * ProgressCallback. That ProgressCallback reads this object's dispatcher, task, context, URL and
 * unzip fields directly.
 */
package com.norvinor.website.util.thread;

import android.content.Context;

import com.norvinor.website.cache.DownloadManager2;
import com.norvinor.website.cache.HttpHeader;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.network.downloads.BRTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

class DownloadCallback extends ToastCallback<Long> {
    final DownloadDispatcher dispatcher;
    final String url;
    final BRTask task;
    final Context context;
    final long existingLength;
    final String path;
    final boolean unzip;

    DownloadCallback(DownloadDispatcher dispatcher, Context context, String url, BRTask task, Context targetContext, long existingLength, String path, boolean unzip) {
        super(context);
        this.dispatcher = dispatcher;
        this.url = url;
        this.task = task;
        // This second context serves the database, the downloader and broadcasts; the first one
        // only goes to the superclass.
        this.context = targetContext;
        this.existingLength = existingLength;
        this.path = path;
        this.unzip = unzip;
    }

    @Override
    public Long convertResponse(Response response) throws Throwable {
        if (response.body() == null) {
            return 0L;
        } else {
            // OkHttp reports -1 when the length is unknown, so the zero-or-less test below also
            // catches that case.
            return response.body().contentLength();
        }
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<Long> resp) {
        // paused while the server answered: stays paused, as downloadFile does before asking
        if (this.task.getDownloadEntity().getStatus() != 0) {
            return;
        }
        Long fileSize = resp.body();
        boolean checkMd5 = false;
        // links without ".25" need a known length and get an MD5 check when done
        if (!this.url.contains(".25")) {
            long downloadSize = this.task.getDownloadEntity().getSize();
            if (fileSize.longValue() <= 0L) {
                com.norvinor.website.settings.DownloadManager2.deleteDownload(this.context, this.task.getDownloadEntity());
                DownloadManager2.getInstance(this.context).forgetTask(this.url);
                DownloadDispatcher.markTaskFailed(this.context, this.task);
                return;
            }

            checkMd5 = true;
        }

        List<Long> totalRanges = new ArrayList<>();
        List<String> subPath = new ArrayList<>();

        try {
            // Resume offsets exist only when bytes are already on disk and the entity holds the
            // comma-separated per-part sizes written by ProgressCallback, e.g. "300,200" becomes
            // [300, 200]. A bad number stops parsing and keeps the list as far as it got.
            if (!StringUtils.isEmpty(task.getDownloadEntity().getThreadDownloadSize()) && existingLength > 0) {
                String[] threadsSize = task.getDownloadEntity().getThreadDownloadSize().split(",");
                if (threadsSize.length > 0) {
                    for (String s : threadsSize) {
                        totalRanges.add(Long.parseLong(s));
                        subPath.add(path + task.getDownloadEntity().getFileLink().hashCode());
                    }
                }
            }
        } catch (Exception ignored) {

        }

        // A file whose length equals the reported size and whose hash matches the stored MD5 is
        // finished without a new transfer and without the later MD5 check.
        if (existingLength == fileSize.longValue()) {
            File file = new File(path);
            if (file.exists()) {
                String fileHash = FileUtils2.getFileMd5(file);
                if (fileHash.equals(task.getDownloadEntity().getMD5())) {
                    dispatcher.onDownloadFinished(this.context, this.task, false);
                    return;
                }
            }
        }

        HttpHeader[] header = {
                new HttpHeader("User-Agent", "netdisk;5.2.7;PC;PC-Windows;6.2.9200;WindowsBaiduYunGuanJia"),
                new HttpHeader("Referer", "http://www.portal.example/")
        };

        // Part offsets, thread count and total size go to the shared downloader. ProgressCallback
        // receives the bytes already on disk and whether to verify at the end.
        DownloadManager2.getInstance(this.context).download(this.url,
                this.path,
                header,
                totalRanges,
                AppPreferences.getDownloadThread(),
                fileSize.longValue(),
                new ProgressCallback(this, existingLength, checkMd5));
    }
}
