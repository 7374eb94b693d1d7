/*
 * Given a list of action numbers, builds an IntentFilter from their action strings the first time
 * a listener is set and registers one receiver for them. onReceive matches the intent's action
 * back to its number and forwards a Message to the current listener. unregister removes the
 * receiver and clears the listener; setting a listener again registers anew.
 */
package com.norvinor.website.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

/**
 * The app's numbered broadcasts. Each number n has the action "&lt;package&gt;.action.n"; an
 * instance registers for the numbers it is given and hands every one received to its
 * {@link BroadcastListener} as a Message (what = n, obj = the "extra_object" extra).
 */
public class BroadcastActions {

    public static final String EXTRA_OBJECT = "extra_object";

    private final Context context;
    private final int[] actions;
    private BroadcastListener listener;
    private BroadcastReceiver receiver;

    public BroadcastActions(Context context, int[] actions) {
        // The application context is preferred, so the registration isn't tied to the screen that
        // made this object and lasts until unregister.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.actions = actions;
    }

    public static String getAction(Context context, int action) {
        // For package name app.id and number 7 this gives "app.id.action.7"; senders must build
        // the action the same way for it to match.
        return context.getPackageName() + ".action." + action;
    }

    public static String buildAction(Context context, int action) {
        return getAction(context, action);
    }

    /**
     * Sets the listener and registers the receiver (once).
     */
    public void setListener(BroadcastListener listener) {
        // The listener can be swapped at any time; the receiver is registered only on the first
        // call.
        this.listener = listener;
        register();
    }

    public void register(BroadcastListener listener) {
        setListener(listener);
    }

    private void register() {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (int action : actions) {
            filter.addAction(getAction(context, action));
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Broadcasts that arrive after unregister has cleared the listener are dropped.
                if (listener == null || intent == null || intent.getAction() == null) {
                    return;
                }
                for (int action : actions) {
                    if (intent.getAction().equals(getAction(context, action))) {
                        Message msg = Message.obtain();
                        msg.what = action;
                        Bundle extras = intent.getExtras();
                        // Bundle.get returns the extra as an Object, of whatever type was sent.
                        msg.obj = extras != null ? extras.get(EXTRA_OBJECT) : null;
                        listener.notifyBroadcast(msg);
                        return;
                    }
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        listener = null;
    }
}
