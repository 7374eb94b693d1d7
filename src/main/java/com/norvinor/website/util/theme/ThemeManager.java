/*
 * A single process-wide ThemeManager keeps two listener lists and sends each new skin colour to
 * both. setThemeColor always notifies screen listeners first and view listeners second, on the
 * main thread. When the call comes from another thread, the notification is posted to the main
 * thread. Listeners must be removed by their owners, because the lists hold strong references.
 */
package com.norvinor.website.util.theme;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Spreads a change of the skin colour to the screens and views that listen, on the main thread.
 * Screens register a {@link ThemeListener}; views add a
 * {@link com.norvinor.website.util.notify.ThemeListener}.
 */
public class ThemeManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThemeManager instance;

    /**
     * Copy-on-write lists let a listener unregister, or others register, while a notification loop
     * is running, without a ConcurrentModificationException; each loop iterates over a snapshot.
     */
    private final List<ThemeListener> themeListeners = new CopyOnWriteArrayList<>();
    private final List<com.norvinor.website.util.notify.ThemeListener> valueListeners = new CopyOnWriteArrayList<>();

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void register(ThemeListener listener) {
        // Null and an already-present listener are ignored, so one listener is never called twice
        // per change.
        if (listener != null && !themeListeners.contains(listener)) {
            themeListeners.add(listener);
        }
    }

    public void unregister(ThemeListener listener) {
        themeListeners.remove(listener);
    }

    public void addListener(com.norvinor.website.util.notify.ThemeListener listener) {
        if (listener != null && !valueListeners.contains(listener)) {
            valueListeners.add(listener);
        }
    }

    public void removeListener(com.norvinor.website.util.notify.ThemeListener listener) {
        valueListeners.remove(listener);
    }

    /**
     * Tells every listener the new colour (on the main thread).
     */
    public void setThemeColor(final int color) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (ThemeListener listener : themeListeners) {
                    listener.onThemeChanged(color);
                }
                for (com.norvinor.website.util.notify.ThemeListener listener : valueListeners) {
                    listener.onValueChanged(color);
                }
            }
        };
        // Runs at once when already on the main thread; otherwise it runs later, and only the
        // listeners present at that time are called.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
