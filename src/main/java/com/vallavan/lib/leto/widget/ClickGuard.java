/*
 * Provides a click-listener base that ignores taps coming within 500 ms of the last accepted tap.
 */
package com.vallavan.lib.leto.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards views against double taps.
 */
public class ClickGuard {

    /** Taps closer together than this count once. */
    public static final long GUARD_MS = 500L;

    /**
     * A click listener that drops a tap following an accepted one within GUARD_MS; onClicked
     * answers whether the tap was accepted (only accepted taps start the guard time).
     */
    public abstract static class GuardedOnClickListener implements View.OnClickListener {

        /**
         * 0 means no tap has been accepted yet, so the first tap always passes.
         */
        private long lastClickTime;

        @Override
        public final void onClick(View v) {
            // elapsedRealtime is not affected by wall-clock changes. Example: for taps at 1000,
            // 1300 and 1600 ms, the first is accepted, the second comes 300 ms later and is
            // dropped, and the third comes 600 ms later and is handled.
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime < GUARD_MS) {
                return;
            }
            if (onClicked()) {
                // A tap that onClicked rejects leaves the time unchanged, so the next tap is not
                // blocked.
                lastClickTime = now;
            }
        }

        public abstract boolean onClicked();
    }
}
