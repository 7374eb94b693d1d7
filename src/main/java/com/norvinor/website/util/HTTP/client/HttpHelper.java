/*
 * download posts onStart, then runs the request and copies the body to the target file on a new
 * thread, so the call returns at once. Every callback is posted to mainHandler, so callbacks run
 * on the main thread in the order they were posted: onStart, then progress reports at most once
 * per PROGRESS_STEP_MS, then one of onSuccess or onFailure. An HTTP error status, a missing body
 * or any exception along the way becomes onFailure.
 */
package com.norvinor.website.util.HTTP.client;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.norvinor.website.util.HTTP.HttpResult;
import com.norvinor.website.util.HTTP.callback.HttpCallback;

import org.apache.http.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file on a background thread with the app's HTTP client (OkGo's, so the server
 * setting applies), telling the callback on the main thread.
 */
public class HttpHelper {

    private static final int PROGRESS_STEP_MS = 300;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(final String url, final String target, final HttpCallback<File> callback) {
        // Posted before the worker starts, so onStart is queued ahead of any progress or result.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    File parent = file.getParentFile();
                    // Missing folders are made first; if that fails, opening the FileOutputStream
                    // throws and ends in onFailure.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                        ResponseBody body = response.body();
                        // A non-2xx status ends here, for example with the message "HTTP 404",
                        // before the target file is opened.
                        if (!response.isSuccessful() || body == null) {
                            fail(callback, "HTTP " + response.code());
                            return;
                        }
                        // OkHttp gives -1 when the length is unknown.
                        final long total = body.contentLength();
                        long current = 0;
                        // Starting at 0 makes the first chunk report at once, since now - 0 is
                        // past the step.
                        long lastReport = 0;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                current += read;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= PROGRESS_STEP_MS) {
                                    lastReport = now;
                                    progress(callback, total, current);
                                }
                            }
                        }
                        // There is always a final report with current equal to total; for an
                        // unknown length the byte count stands in for total, so 5000 bytes of
                        // unknown length end as onLoading(5000, 5000).
                        progress(callback, total > 0 ? total : current, current);
                    }
                    final HttpResult<File> result = new HttpResult<>(null, file, false);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    // Catches everything, including a malformed URL rejected by Request.Builder;
                    // toString is used when an exception has no message.
                    fail(callback, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }, "HttpHelper-download").start();
    }

    private void progress(final HttpCallback<File> callback, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpCallback<File> callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new HttpException(msg), msg);
            }
        });
    }
}
