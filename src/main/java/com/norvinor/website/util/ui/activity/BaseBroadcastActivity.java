/*
 * Base activity that every screen builds on. onCreate adds the activity to ActivityStack and
 * registers both the app broadcast listener and a package receiver. onDestroy unregisters both
 * before calling super. App broadcasts and package events arrive as empty hook methods that
 * subclasses override. dispatchTouchEvent runs an edge-swipe state machine before the normal touch
 * delivery. The swipe state lives in fields across events and is cleared by resetSwipe.
 */
package com.norvinor.website.util.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import base.app.manager.ActivityStack;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.broadcast.BroadcastListener;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;

/**
 * Base of BaseActivity: keeps the activity on the ActivityStack, gives it a weak message handler,
 * listens to the app's broadcasts (8: installed apps loaded, 11: download list opened, 14: a
 * download changed) and to package installs and removals, and lets the user swipe from the left
 * edge to go back.
 */
@SuppressLint("Registered")
public class BaseBroadcastActivity extends AppCompatActivity implements MessageCallback, BroadcastListener {

    private BroadcastActions broadcastActions;
    private BroadcastReceiver packageReceiver;

    /**
     * Runtime switch set by setSwipeBackEnable; isSupportSwipeBack is the per-class switch, and
     * both must be true.
     */
    private boolean swipeBackEnable = true;
    /**
     * swipeTracking: the gesture began at the left edge and has not been ruled out; swipeDragging:
     * the content is being moved with the finger.
     */
    private boolean swipeTracking, swipeDragging;
    private float swipeDownX, swipeDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        // Listens only to action codes 8, 11 and 14; notifyBroadcast routes them to the matching
        // onEvent hooks.
        broadcastActions = new BroadcastActions(this, new int[]{8, 11, 14});
        broadcastActions.setListener(this);
        registerPackageReceiver();
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after unregistering so that a second onDestroy-like path does not
        // unregister twice.
        if (broadcastActions != null) {
            broadcastActions.unregister();
            broadcastActions = null;
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The handler BaseActivity keeps as stateHolder; its messages come to {@link #handleMessage}.
     */
    protected WeakHandler<MessageCallback> createMessageHandler() {
        // Passes this activity as the callback; messages come back to handleMessage, which does
        // nothing unless overridden.
        return new WeakHandler<MessageCallback>(this);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void notifyBroadcast(Message msg) {
        // Codes outside 8, 11 and 14 are ignored.
        switch (msg.what) {
            case 8:
                onEvent8();
                break;
            case 11:
                onEvent11();
                break;
            case 14:
                onEvent14();
                break;
        }
    }

    /**
     * Action 8: the installed apps have been read.
     */
    protected void onEvent8() {
    }

    /**
     * Action 11: the download list is being opened.
     */
    protected void onEvent11() {
    }

    /**
     * Action 14: a download was started, paused or resumed.
     */
    protected void onEvent14() {
    }

    /**
     * A package was installed; the argument is the intent's data string ("package:name").
     */
    protected void onStringEvent(String packageName) {
    }

    /**
     * Called after {@link #onStringEvent}: the set of installed packages has changed.
     */
    protected void configureSwipeBack() {
    }

    /**
     * A package was removed; the argument is the intent's data string ("package:name").
     */
    protected void cancelDownloadsForPackage(String packageName) {
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getDataString();
                if (packageName == null) {
                    return;
                }
                // On an install, onStringEvent runs first and configureSwipeBack second; a removal
                // calls only cancelDownloadsForPackage.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    onStringEvent(packageName);
                    configureSwipeBack();
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    cancelDownloadsForPackage(packageName);
                }
            }
        };
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Whether this screen can be closed by swiping from the left edge.
     */
    public boolean isSupportSwipeBack() {
        return true;
    }

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
        // Turning it off during a drag clears the state and puts the content back at once.
        if (!enable) {
            resetSwipe();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super, so a consumed drag never reaches the views.
        if (swipeBackEnable && isSupportSwipeBack() && handleSwipeBack(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A drag that starts within 20dp of the left edge moves the content with the finger; let go
     * past a third of the width it finishes the activity, else the content slides back. Returns
     * true while the drag is consumed.
     */
    private boolean handleSwipeBack(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        // The edge zone is 20dp in pixels; e.g. 60px at density 3.
        float edge = 20 * getResources().getDisplayMetrics().density;
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down is never consumed, so children always get it, even when a swipe may
                // follow.
                swipeTracking = ev.getX() <= edge;
                swipeDragging = false;
                swipeDownX = ev.getX();
                swipeDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swipeTracking) {
                    return false;
                }
                float dx = ev.getX() - swipeDownX;
                if (!swipeDragging) {
                    // A mostly vertical move (past the slop and larger than dx) drops tracking for
                    // the rest of this gesture, leaving scrolling to the children.
                    if (Math.abs(ev.getY() - swipeDownY) > slop && Math.abs(ev.getY() - swipeDownY) > dx) {
                        swipeTracking = false;
                        return false;
                    }
                    // Once the finger has moved right past the slop, the children are sent a copy
                    // of the event as ACTION_CANCEL through super, which skips this handler, so
                    // they drop their pressed state.
                    if (dx > slop) {
                        swipeDragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swipeDragging) {
                    // Clamped at 0 so the content never moves left of its place.
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = swipeDragging;
                if (dragged && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getX() - swipeDownX > content.getWidth() / 3f) {
                    swipeTracking = false;
                    swipeDragging = false;
                    finish();
                    return true;
                }
                resetSwipe();
                // Consumes the up or cancel only when a drag happened, because the children
                // already got their cancel.
                return dragged;
            default:
                // Other actions, such as a second finger going down, are consumed only while
                // dragging.
                return swipeDragging;
        }
    }

    /**
     * Clears both flags and sets the content's translation straight back to 0, with no animation.
     */
    private void resetSwipe() {
        swipeTracking = false;
        swipeDragging = false;
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setTranslationX(0);
        }
    }
}
