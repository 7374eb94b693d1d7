/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.convert.FileConvert: writes the body to a file in the given
 * folder (the download name from the response when none is given), reporting download progress on
 * the main looper.
 */
package com.lzy.okgo.convert;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileConvert implements Converter<File> {

    public static final String DM_TARGET_FOLDER = File.separator + "download" + File.separator;

    private String folder;
    private String fileName;
    private Callback<File> callback;

    public FileConvert() {
        this(null);
    }

    public FileConvert(String fileName) {
        this(Environment.getExternalStorageDirectory() + DM_TARGET_FOLDER, fileName);
    }

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    public void setCallback(Callback<File> callback) {
        this.callback = callback;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        String url = response.request().url().toString();
        if (TextUtils.isEmpty(folder)) folder = Environment.getExternalStorageDirectory() + DM_TARGET_FOLDER;
        if (TextUtils.isEmpty(fileName)) fileName = HttpUtils.getNetFileName(response, url);

        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create folder " + dir);
        File file = new File(dir, fileName);
        if (file.exists() && !file.delete()) throw new IOException("cannot replace " + file);

        ResponseBody body = response.body();
        if (body == null) return null;

        Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        progress.fileName = fileName;
        progress.filePath = file.getAbsolutePath();
        progress.status = Progress.LOADING;
        progress.url = url;
        progress.tag = url;

        byte[] buffer = new byte[8192];
        InputStream bodyStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            bodyStream = body.byteStream();
            fileOutputStream = new FileOutputStream(file);
            int len;
            while ((len = bodyStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                if (callback == null) continue;
                Progress.changeProgress(progress, len, new Progress.Action() {
                    @Override
                    public void call(Progress progress) {
                        onProgress(progress);
                    }
                });
            }
            fileOutputStream.flush();
            return file;
        } finally {
            if (bodyStream != null) bodyStream.close();
            if (fileOutputStream != null) fileOutputStream.close();
        }
    }

    private void onProgress(final Progress progress) {
        final Progress snapshot = new Progress();
        snapshot.tag = progress.tag;
        snapshot.url = progress.url;
        snapshot.fileName = progress.fileName;
        snapshot.filePath = progress.filePath;
        snapshot.fraction = progress.fraction;
        snapshot.totalSize = progress.totalSize;
        snapshot.currentSize = progress.currentSize;
        snapshot.speed = progress.speed;
        snapshot.status = progress.status;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.downloadProgress(snapshot);
            }
        });
    }
}
