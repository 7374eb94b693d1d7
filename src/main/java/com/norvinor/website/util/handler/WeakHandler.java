/*
 * Handler that passes each non-null message to a MessageCallback it holds only weakly. The handler
 * does not keep the callback reachable, and once the callback is collected, messages are dropped.
 */
package com.norvinor.website.util.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * WeakReference based handler to avoid memory leaks
 */
public class WeakHandler<T extends MessageCallback> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T messageCallback) {
        reference = new WeakReference<>(messageCallback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback = reference.get();
        if (callback != null && msg != null) {
            callback.handleMessage(msg);
        }
    }
}
