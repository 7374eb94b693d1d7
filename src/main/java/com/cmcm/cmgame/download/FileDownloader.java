/*
 * Downloads a URL into a file on an OkHttp background thread and reports progress, the saved file
 * or an error through a DownloadListener2. One shared instance from getInstance holds a client
 * with a 10 second connect and 20 second read timeout. download enqueues a GET, and its callback
 * checks the status, makes the target directory, copies the body in 4096-byte chunks while
 * reporting percentages, then closes both streams.
 */
package com.cmcm.cmgame.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.cmcm.cmgame.log.Logger;

public class FileDownloader {
    /**
     * Created on the first getInstance call and reused afterwards, so every download shares one
     * client.
     */
    private static FileDownloader instance;
    private final OkHttpClient httpClient;

    private FileDownloader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        httpClient = com.lzy.okgo.OkGo.withServerSetting(builder.build());
        httpClient.retryOnConnectionFailure();
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Returns at once. The listener, which may be null, is called later on OkHttp's callback
     * thread rather than the caller's thread, so a listener that touches views has to switch
     * threads itself.
     */
    public void download(String url, String dir, String fileName, final DownloadListener2 listener) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, including other 2xx codes, is reported as a failure
                // carrying the HTTP reason phrase, and nothing is written.
                if (response.code() != 200) {
                    Logger.error("gamesdk_DownloadUtil", "onResponse: code= " + response.code());
                    if (listener != null) {
                        listener.onFailure(new Exception(response.message()));
                        return;
                    }
                    return;
                }
                if (response.body() == null) {
                    Logger.error("gamesdk_DownloadUtil", "response.body is null");
                    return;
                }
                byte[] buf = new byte[4096];
                InputStream inputStream = null;
                FileOutputStream fos = null;
                // Runs before the try block, so an IOException from it propagates out of
                // onResponse instead of reaching listener.onFailure.
                String dirPath = createDirectory(dir);
                try {
                    inputStream = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(dirPath, fileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of contentLength received so far, truncated: with total 8192 and
                        // sum 2048 this gives 25. It is sent after every chunk, so the same value
                        // can repeat.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                    // Flushed before onSuccess so the reported file holds every byte read.
                    fos.flush();
                    //下载完成
                    if (listener != null) {
                        listener.onSuccess(file);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                } finally {
                    // Runs whether the copy succeeded or failed. A close error is ignored because
                    // the listener has already been told the outcome.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }

                }
            }
        });
    }

    private String createDirectory(String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                dir.createNewFile();
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * download calls onProgress once per chunk, then onSuccess with the written file, or onFailure
     * with the network, status or I/O exception.
     */
    public interface DownloadListener2 {

        void onProgress(int progress);

        void onSuccess(File file);

        void onFailure(Exception e);
    }
}
