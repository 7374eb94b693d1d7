package com.norvinor.website.cache;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.network.http.BaseEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GET下载工具
 *
 */
public class DownloadManager2 {

    // 接口实例类
    private static DownloadManager2 instance = null;
    // HTTP请求接口实例
    private OkHttpClient client = null;
    // 按链接保存的请求
    private Map<String, Call> callsByUrl = null;
    // 分组请求
    private Map<String, List<Call>> groupedCalls = null;
    // 安卓上下文
    private Context context;
    // 请求缓存策略
    private CacheControl cacheControl = null;
    // 当前模块的运行时配置
    private DownloadConfig config = new DownloadConfig();

    /**
     * 初始化HTTP请求工具
     */
    private DownloadManager2(Context ctx) {
        // 转换应用上下文
        context = ctx.getApplicationContext();
        // 回调协调器
        Handler handler = new Handler(context.getMainLooper()) {
            // Runs on the main looper, so either message type is delivered on the UI thread.
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof EntityResultMessage)
                    ((EntityResultMessage) msg.obj).deliver();
                if (msg.obj instanceof ResultMessage)
                    ((ResultMessage) msg.obj).deliver();
            }
        };
    }

    /**
     * 判断是否有代理
     */
    private boolean isProxyEnabled() {
        // When proxies are allowed, the check is skipped and downloads always proceed.
        if (config.isAllowProxy()) return false;
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // A system proxy host with a non-negative port blocks the download.
        if (host != null && port >= 0) {
            Log.i(config.getTag(), "有代理,不能访问");
            return true;
        }
        return false;
    }

    /**
     * 刪除指定分组任务
     */
    private void cancelGroupCalls(String url) {
        if (groupedCalls == null || groupedCalls.size() <= 0) return;
        List<Call> calls = groupedCalls.remove(url);
        if (calls == null || calls.size() <= 0) return;
        for (Call call : calls)
            call.cancel();
    }

    private void logFailure(String info) {
        config.isDebug();
    }


    /**
     * 删除指定请求
     */
    public void cancelTask(String url) {
        if (StringUtils.isEmpty(url)) return;
        if (callsByUrl.size() <= 0) return;
        // 转换链接
        if (url.contains("?"))
            url = url.substring(0, url.indexOf("?"));
        // Keys are URLs without the query string, so "a?x=1" and "a?x=2" share one entry.
        Call call = callsByUrl.get(url);
        if (call == null) return;
        call.cancel();
    }

    public void cancelGroup(String url) {
        if (StringUtils.isEmpty(url)) return;
        if (groupedCalls.size() <= 0) return;
        // 转换链接
        if (url.contains("?")) url = url.substring(0, url.indexOf("?"));
        if (groupedCalls == null || groupedCalls.size() <= 0) return;
        List<Call> calls = groupedCalls.remove(url);
        if (calls == null || calls.size() <= 0) return;
        for (Call call : calls)
            call.cancel();
    }

    /**
     * 获取HTTP请求实例
     */
    public static DownloadManager2 getInstance(Context context) {
        // Not synchronized. The first context passed is kept, and later ones are ignored.
        if (instance == null) {
            instance = new DownloadManager2(context);
            // The client and the call maps are made by setConfig: the first use sets the default
            // configuration, so every download finds them ready.
            instance.setConfig(instance.config);
        }
        return instance;
    }

    /**
     * 修改请求实例配置
     */
    public void setConfig(DownloadConfig config) {
        // 设置配置
        this.config = config;
        // 修改Http请求配置 (on the shared client's base, so its server setting applies)
        client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newBuilder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS).build();
        // 修改最大支持连接数
        updateMaxRequests();
        // 设置回调存储方式
        callsByUrl = Collections.synchronizedMap(new WeakHashMap<String, Call>());
        // Grouped calls are held strongly. Per-URL calls are held weakly, in a synchronized map.
        groupedCalls = new HashMap<>();
        // 不做网络缓存
        cacheControl = new CacheControl.Builder().noStore().noCache().build();
    }

    /**
     * 刪除指定分组
     */
    public void forgetGroup(String url) {
        // A null url throws NullPointerException.
        if (url.contains("?"))
            url = url.substring(0, url.indexOf("?"));
        if (groupedCalls == null || groupedCalls.size() <= 0) return;
        groupedCalls.remove(url);
    }

    /**
     * 更新最多同时请求数量
     */
    public void updateMaxRequests() {
        // 如果客户端还没实例化，直接返回
        if (client == null) return;
        // 获取并发请求数量
        int count = AppPreferences.getDownloadThread();
        // Example: 4 download threads become 12 requests per host when supported.
        if (AppPreferences.isSupported()) {
            // 支持时修改最大请求数为3倍
            count *= 3;
        }
        // 修改并发请求数量
        client.dispatcher().setMaxRequestsPerHost(count);
    }

    /**
     * 分段下载文件
     */
    public void download(String url,
                         String path,
                         HttpHeader[] headers,
                         List<Long> rangens,
                         int threadCount,
                         long maxLength,
                         MainThreadProgressListener callback) {
        // When a proxy blocks the download, this returns silently and the callback is never
        // invoked.
        if (isProxyEnabled()) return;
        List<Call> calls = buildRangeCalls(url, path, rangens, threadCount, maxLength, headers, callback);
        // Storing with alone=true first cancels any earlier calls grouped under the same URL.
        putCalls(url, calls, true);
    }

    /**
     * 获取指定大小范围的下载请求
     */
    private List<Call> buildRangeCalls(String url, String path, List<Long> completeds, int threadSize, long maxSize, HttpHeader[] headers, final MainThreadProgressListener callback) {
        // completeds holds per-part byte counts from an earlier run. When it is non-empty, its
        // size overrides threadSize.
        List<Call> calls = new ArrayList<>();
        final List<Float> parts = new ArrayList<>();
        List<Long> readLens = new ArrayList<>();
        Float initValue = 0f;
        if (completeds != null && completeds.size() > 0) {
            // Example: threadSize 4 with 3 saved entries gives 3 parts.
            threadSize = (completeds.size() == threadSize) ? threadSize : completeds.size();
            long completeSum = 0;
            StringBuilder b = new StringBuilder();
            for (long startIndex : completeds) {
                completeSum = completeSum + startIndex;
                parts.add(initValue);
                b.append(startIndex).append(",");
            }
            // If the saved counts sum to maxSize, one 100% update is reported and no request is
            // made.
            if (completeSum == maxSize) {
                callback.onPartsUpdate(completeds, maxSize, 1, parts);
                return calls;
            }
            // The saved counts become the per-part resume positions.
            readLens = completeds;
        } else {
            // 获取线程信息
            for (int i = 0; i < threadSize; i++) {
                readLens.add(0L);
                parts.add(initValue);
            }
        }
        // Integer division. Example: maxSize 1000 with 3 parts gives blockSize 333; the last part
        // runs up to maxSize to cover the remainder.
        final long blockSize = maxSize / threadSize;
        // 获取请求创建
        final Request.Builder builder = new Request.Builder();
        // One builder serves every part, so each header call replaces the previous part's Range
        // before build.
        builder.url(url);
        builder.get();

        // 获取文件对象
        final File file = new File(path);
        // 进度回调同步锁
        final Object lock = new Object();
        // 判断是否采用分段下载
        if (threadSize > 1) {
            // 创建下载分片
            final List<Long> lens = new ArrayList<>(readLens);
            for (int j = 0; j < threadSize; j++) {
                Long start = readLens.get(j);
                // 基本分片
                if (j < (threadSize - 1)) {
                    // 如果是第一分片
                    if (j == 0) {
                        // 如果没有下载完成
                        if (start < blockSize) {
                            builder.header("Range", "bytes=" + start + "-" + blockSize);
                            MainThreadProgressListener listener = new MainThreadProgressListener() {
                                @Override
                                protected void onPartsUpdate(List<Long> partBytes, long totalBytes,
                                                             float percent, List<Float> partPercents) {

                                }

                                @Override
                                protected void onPartProgress(long numBytes, long totalBytes,
                                                              float percent, float speed) {
                                    // The lock serializes updates from parallel parts, so lens and
                                    // parts are reported together.
                                    synchronized (lock) {
                                        if (numBytes > 0) {
                                            lens.set(0, start + numBytes);
                                        }
                                        parts.set(0, speed);
                                        callback.onPartsUpdate(lens, maxSize, percent, parts);
                                    }
                                }
                            };
                            // 创建请求
                            calls.add(enqueue(builder, headers, new RangeWriteCallback(url, file, start, listener)));
                        }
                        // The first part is handled entirely inside this branch.
                        continue;
                    }
                    // 如果已经下载完成，则直接跳出
                    if (start >= blockSize) continue;
                    // Copied into a final local so the listener can capture it.
                    final int part = j;
                    MainThreadProgressListener listener = new MainThreadProgressListener() {
                        @Override
                        protected void onPartsUpdate(List<Long> partBytes, long totalBytes,
                                                     float percent, List<Float> partPercents) {

                        }

                        @Override
                        protected void onPartProgress(long numBytes, long totalBytes,
                                                      float percent, float speed) {
                            synchronized (lock) {
                                if (numBytes > 0) {
                                    lens.set(part, start + numBytes);
                                }
                                parts.set(part, speed);
                                callback.onPartsUpdate(lens, maxSize, percent, parts);
                            }
                        }
                    };
                    // 创建请求
                    builder.header("Range", "bytes=" + (start + j * blockSize) + "-" + (blockSize * (j + 1)));
                    // Example of the write offset: j=1, blockSize 333, start 0 gives offset 333.
                    calls.add(enqueue(builder, headers, new RangeWriteCallback(url, file, start + j * blockSize, listener)));
                    continue;
                }
                // The last part's range ends at maxSize, so it absorbs the division remainder.
                if (j == (threadSize - 1)) {
                    // 如果已经下载完成，则直接跳出
                    if (start + j * blockSize >= maxSize) continue;
                    final int part = j;
                    MainThreadProgressListener listener = new MainThreadProgressListener() {
                        @Override
                        protected void onPartsUpdate(List<Long> partBytes, long totalBytes,
                                                     float percent, List<Float> partPercents) {

                        }

                        @Override
                        protected void onPartProgress(long numBytes, long totalBytes,
                                                      float percent, float speed) {
                            synchronized (lock) {
                                if (numBytes > 0) {
                                    lens.set(part, start + numBytes);
                                }
                                parts.set(part, speed);
                                callback.onPartsUpdate(lens, maxSize, percent, parts);
                            }
                        }
                    };
                    // 创建请求
                    builder.header("Range", "bytes=" + (start + j * blockSize) + "-" + maxSize);
                    calls.add(enqueue(builder, headers, new RangeWriteCallback(url, file, start + j * blockSize, listener)));
                }
            }
        } else {
            // Single part: an open-ended range from the resume position.
            Long start = readLens.get(0);
            builder.header("Range", "bytes=" + start + "-");
            // Uses its own lists; the outer parts list is not reported in this case.
            final List<Long> lens = new ArrayList<>();
            final List<Float> values = new ArrayList<>();
            lens.add(0L);
            values.add(initValue);
            MainThreadProgressListener listener = new MainThreadProgressListener() {
                @Override
                protected void onPartsUpdate(List<Long> partBytes, long totalBytes,
                                             float percent, List<Float> partPercents) {

                }

                @Override
                protected void onPartProgress(long numBytes, long totalBytes, float percent, float speed) {
                    synchronized (lock) {
                        if (numBytes > 0) {
                            lens.set(0, start + numBytes);
                        }
                        values.set(0, speed);
                        callback.onPartsUpdate(lens, maxSize, percent, values);
                    }
                }
            };
            // 直接下载整个文件
            calls.add(enqueue(builder, headers, new RangeWriteCallback(url, file, start, listener)));
        }
        return calls;
    }

    /**
     * 添加一个请求
     */
    private Call enqueue(Request.Builder builder, HttpHeader[] headers, okhttp3.Callback callback) {
        // Tracks a caller-supplied User-Agent so the configured one is not added on top.
        boolean hasAgent = false;
        // Only null headers get the Connection and Accept defaults. An empty array gets neither.
        if (headers == null) {
            // 默认请求头
            builder.header("Connection", "close");
            builder.header("Accept", "*/*");
        } else {
            // 添加请求头
            for (HttpHeader header : headers) {
                if (header == null) continue;
                builder.header(header.getKey(), header.getValue());
                if (!hasAgent && header.getKey().equals("User-Agent")) {
                    hasAgent = true;
                }
            }
        }
        // The configured agent is added only when it is non-empty and none was supplied.
        if (!hasAgent && !TextUtils.isEmpty(config.getUserAgent())) {
            builder.header("User-Agent", config.getUserAgent());
        }
        // 包装请求
        Request request = builder.cacheControl(cacheControl).build();
        // 执行请求
        Call call = client.newCall(request);
        // Asynchronous: the callback runs on an OkHttp thread, not the caller's.
        call.enqueue(callback);
        // 返回结果
        return call;
    }

    /**
     * 保存请求
     */
    private void putCalls(String url, List<Call> calls, boolean alone) {
        // 保存当前请求
        if (TextUtils.isEmpty(url)) return;
        // 转换链接
        if (url.contains("?"))
            url = url.substring(0, url.indexOf("?"));
        // 取消同组旧请求
        if (alone) cancelGroupCalls(url);
        // An empty call list leaves no group entry; with alone=true the old entry is already
        // removed.
        if (calls == null || calls.size() <= 0) return;
        groupedCalls.put(url, calls);
    }

    /**
     * 删除指定请求
     */
    public void forgetTask(String url) {
        // Strips the query string, like the other lookups.
        if (url.contains("?"))
            url = url.substring(0, url.indexOf("?"));
        if (callsByUrl == null || callsByUrl.size() <= 0) return;
        callsByUrl.remove(url);
    }

    /**
     * 回调包装类
     */
    private class EntityResultMessage<T extends BaseEntity> {
        int code;
        T entity;
        EntityCallback<T> callback;
        byte[] data;

        void deliver() {
            if (callback == null) return;
            // A null entity is reported through onEntity(null) instead of onResponse.
            if (entity == null) {
                callback.onEntity(null);
                return;
            }
            callback.onResponse(code, entity, data);
        }
    }

    /**
     * 回调包装类
     */
    private class ResultMessage {
        int code;
        String message;
        DownloadCallback callback;
        byte[] data;

        void deliver() {
            if (callback == null) return;
            // A null message means an error, and onError receives null.
            if (message == null) {
                callback.onError(null);
                return;
            }
            callback.onResult(code, message, data);
        }
    }

    /**
     * 断点下载回调
     */
    class RangeWriteCallback implements okhttp3.Callback {
        private long offset = 0;
        private final File file;
        private final String url;
        private final MainThreadProgressListener listener;

        /**
         * Writes a response body into the file at offset, so several parts can fill one file in
         * parallel.
         */
        RangeWriteCallback(String url, File file, long offset, MainThreadProgressListener callback) {
            this.url = url;
            this.file = file;
            this.listener = callback;
            this.offset = offset;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // On failure, the whole group for this URL is forgotten; its other calls are not
            // cancelled here. The listener gets the failure signal (-1), unless the call was
            // cancelled (a pause or a new start).
            forgetGroup(url);
            try {
                logFailure(url + " -1 " + new String(e.getMessage().getBytes(), "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (!call.isCanceled()) listener.onProgress(-1, -1, -1);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Error statuses, and full bodies sent for a range that does not start at 0, are not
            // written: the listener gets the failure signal (-1).
            if (!response.isSuccessful() || (response.code() != 206 && offset != 0)) {
                response.close();
                listener.onProgress(-1, -1, -1);
                return;
            }
            // Reports progress to the listener as bytes are read. wrap throws if the body is null.
            ResponseBody body = ProgressBodyFactory.wrap(response.body(), listener);
            // 创建缓冲区
            byte[] bys = new byte[1024 * 1024];
            RandomAccessFile f = null;
            try {
                // 创建读取实例
                f = new RandomAccessFile(file, "rw");
                // Seeks before the first write so this part lands at its own offset.
                f.seek(offset);
                // 成功响应
                int count;
                // Reads until end of stream.
                while ((count = body.byteStream().read(bys)) > -1) {
                    f.write(bys, 0, count);
                }
            } catch (IOException e) {
                // cut off, as in onFailure: the listener gets the failure signal unless cancelled
                if (!call.isCanceled()) listener.onProgress(-1, -1, -1);
                throw e;
            } finally {
                response.close();
                if (f != null) f.close();
            }
        }
    }
}
