package com.norvinor.website.cache;

/**
 * 用于进度回调实现的工具类
 */
public abstract class ProgressNotifier implements ProgressListener {
    // 是否启动
    private boolean started;
    // 回调时刻标识
    private long lastTime = 0;
    // 上次读取字节数
    private long lastBytes = 0;

    /**
     * 下载完成
     */
    abstract void onFinish();

    /**
     * 启动下载
     */
    abstract void onStart(long contentLength);

    /**
     * 实现上传下载进度的抽象回调
     *
     * @param numBytes   已获取的总字节数
     * @param totalBytes 总字节数
     * @param percent    已经完成的百分比
     * @param speed      下载速度
     */
    protected abstract void onUpdate(long numBytes, long totalBytes, float percent, float speed);

    /**
     * final不允许覆盖
     */
    @Override
    public final void onProgress(long numBytes, long totalBytes, float percent) {
        // 启动下载
        if (!started) {
            // onStart fires once, on the first callback, with the first reported total.
            onStart(totalBytes);
            started = true;
        }

        // 异常回调
        if (numBytes == -1 && totalBytes == -1 && percent == -1) {
            onUpdate(-1, -1, -1, -1);
            return;
        }

        // 每隔1000毫秒或下载完成时更新
        long now = System.currentTimeMillis();
        // Throttled to one update per second, except when every byte has been read.
        if (now - lastTime >= 1000 || (numBytes == totalBytes && percent >= 1)) {
            // 获取本次下载时间
            long time = now - lastTime;
            // Avoids dividing by zero when two calls share a millisecond.
            if (time == 0) time += 1;
            // 获得下载速度
            onUpdate(numBytes, totalBytes, percent, (numBytes - lastBytes) / time * 1000);
            // 保存最新时间
            lastTime = System.currentTimeMillis();
            // 保存最新下载量
            lastBytes = numBytes;
        }
        // 下载全部完成最终更新
        if (numBytes == totalBytes || percent >= 1) {
            onFinish();
        }
        // 提供异常结束的响应
        if (numBytes == -1 && percent >= 1) {
            // An end-of-stream marker after a full read reports speed 0.
            onUpdate(-1, totalBytes, percent, 0);
        }
    }

}
