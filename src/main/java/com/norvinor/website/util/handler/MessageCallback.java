package com.norvinor.website.util.handler;

import android.os.Message;

/**
 * Target that WeakHandler forwards messages to.
 */
public interface MessageCallback {
    /**
     * Receives a message forwarded by the wrapping Handler.
     *
     * @param msg message to be proceeded
     */
    void handleMessage(Message msg);
}
