/*
 * Implemented by callers and handed to BroadcastActions through setListener or register.
 */
package com.norvinor.website.util.broadcast;

import android.os.Message;

/**
 * Receives the app's numbered broadcasts through {@link BroadcastActions}: {@code msg.what} is the
 * action number and {@code msg.obj} the intent's "extra_object" extra (null when none was sent).
 */
public interface BroadcastListener {

    void notifyBroadcast(Message msg);
}
