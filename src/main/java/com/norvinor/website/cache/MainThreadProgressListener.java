package com.norvinor.website.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public abstract class MainThreadProgressListener extends ProgressNotifier {

    private static final int Message_Start = 1;
    private static final int Message_Progress = 2;
    private static final int Message_Finish = 3;

    private Handler handler;
    /**
     * Added to byte counts so a resumed part reports absolute positions. Example: baseOffset 500
     * with 200 bytes read reports 700.
     */
    private long baseOffset;

    public MainThreadProgressListener() {
        this.baseOffset = 0;
    }

    public MainThreadProgressListener(long baseOffset) {
        this.baseOffset = baseOffset;
    }

    private void ensureHandler() {
        if (handler != null) {
            return;
        }
        synchronized (MainThreadProgressListener.class) {
            if (handler == null) {
                // Posts to the main looper, so the handle* methods and onPartProgress run on the
                // UI thread.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        if (message == null) {
                            return;
                        }
                        switch (message.what) {
                            case Message_Start:
                                Bundle bundle1 = message.getData();
                                if (bundle1 == null) {
                                    return;
                                }
                                long totalBytes = bundle1.getLong("totalBytes");
                                handleTotalBytes(totalBytes);
                                break;
                            case Message_Progress:
                                Bundle bundle = message.getData();
                                if (bundle == null) {
                                    return;
                                }
                                long numBytes = bundle.getLong("numBytes");
                                long totalBytes2 = bundle.getLong("totalBytes");
                                float percent = bundle.getFloat("percent");
                                float speed = bundle.getFloat("speed");
                                onPartProgress(numBytes, totalBytes2, percent, speed);
                                break;
                            case Message_Finish:
                                handleFinish();
                                break;
                        }
                    }
                };
            }
        }
    }

    /**
     * 返回进度信息
     *
     * @param numBytes     当前下载字节数
     * @param totalBytes   总字节数
     * @param percent 已完成百分比
     * @param speed     实时速度（B/S）
     */
    @Override
    public final void onUpdate(long numBytes, long totalBytes, float percent, float speed) {
        long normal = baseOffset;
        long normalTotal = baseOffset;
        // Non-positive numBytes (failure or end markers) reports baseOffset for both counts.
        if (numBytes > 0) {
            normal = baseOffset + numBytes;
            normalTotal = baseOffset + totalBytes;
        }
        // On the main thread, the update is delivered directly; from any other thread it is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onPartProgress(normal, normalTotal, percent, speed);
            return;
        }
        ensureHandler();
        Message message = handler.obtainMessage();
        message.what = Message_Progress;
        Bundle bundle = new Bundle();
        bundle.putLong("numBytes", normal);
        bundle.putLong("totalBytes", normalTotal);
        // The posted percent is recomputed from the raw numBytes/totalBytes, not taken from the
        // argument. Example: -1/-1 gives 1.0.
        bundle.putFloat("percent", numBytes * 1f / totalBytes);
        bundle.putFloat("speed", speed);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 启动下载
     *
     * @param contentLength 资源大小
     */
    @Override
    public final void onStart(long contentLength) {
        // The total is shifted by baseOffset, so it describes the whole file span.
        long normalTotal = baseOffset + contentLength;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleTotalBytes(normalTotal);
            return;
        }
        ensureHandler();
        Message message = handler.obtainMessage();
        message.what = Message_Start;
        Bundle bundle = new Bundle();
        bundle.putLong("totalBytes", normalTotal);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 下载完毕
     */
    @Override
    public final void onFinish() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleFinish();
            return;
        }
        ensureHandler();
        Message message = handler.obtainMessage();
        message.what = Message_Finish;
        handler.sendMessage(message);
    }

    /**
     * 获取到总字节数
     */
    private void handleTotalBytes(long contentLength) {
    }

    /**
     * 完成后执行操作
     */
    private void handleFinish() {
    }

    // 各分段进度汇总回调
    protected abstract void onPartsUpdate(List<Long> partBytes, long total, float percent, List<Float> partPercents);

    /**
     * Always invoked on the main thread.
     */
    protected abstract void onPartProgress(long numBytes, long totalBytes, float percent, float speed);
}
