/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.model.Progress: how far an upload or download has got.
 */
package com.lzy.okgo.model;

import android.os.SystemClock;

import java.io.Serializable;

public class Progress implements Serializable {
    private static final long serialVersionUID = 6353658567594109891L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** done / total, 0..1 */
    public float fraction;
    public long totalSize;
    public long currentSize;
    /** bytes per second */
    public transient long speed;
    public int status;

    private transient long tempSize;
    private transient long lastRefreshTime;

    public Progress() {
        lastRefreshTime = SystemClock.elapsedRealtime();
        totalSize = -1;
    }

    /** Adds writeSize bytes; calls action at most every 300 ms, and when the last byte is in. */
    public static Progress changeProgress(Progress progress, long writeSize, Action action) {
        return changeProgress(progress, writeSize, progress.totalSize, action);
    }

    public static Progress changeProgress(final Progress progress, long writeSize, long totalSize, final Action action) {
        progress.totalSize = totalSize;
        progress.currentSize += writeSize;
        progress.tempSize += writeSize;

        long currentTime = SystemClock.elapsedRealtime();
        // The 300 ms refresh gap is fixed in this stub, whereas OkGo reads it from
        // OkGo.REFRESH_TIME, which defaults to 300 ms and can be changed.
        boolean isNotify = (currentTime - progress.lastRefreshTime) >= 300;
        if (isNotify || progress.currentSize == totalSize) {
            long diffTime = currentTime - progress.lastRefreshTime;
            if (diffTime == 0) diffTime = 1;
            progress.fraction = totalSize > 0 ? progress.currentSize * 1.0f / totalSize : 0;
            // In this stub, speed is only the rate over the last interval; OkGo instead smooths it
            // by averaging over recent readings.
            progress.speed = progress.tempSize * 1000 / diffTime;
            progress.lastRefreshTime = currentTime;
            progress.tempSize = 0;
            if (action != null) action.call(progress);
        }
        return progress;
    }

    public interface Action {
        void call(Progress progress);
    }

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", totalSize=" + totalSize + ", currentSize=" + currentSize
                + ", speed=" + speed + ", status=" + status + ", filePath=" + filePath + ", url=" + url + "}";
    }
}
