/*
 * Finishes the given activity after five minutes (300,000 ms) without a call to onActivity. The
 * countdown starts in the constructor and runs on the main thread; shutdown cancels it.
 */
package com.norvinor.website.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描页无操作5分钟后自动关闭
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * Restarts the countdown.
     */
    public void onActivity() {
        // Removing first keeps at most one finish pending, so each call moves the deadline to five
        // minutes from now.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
