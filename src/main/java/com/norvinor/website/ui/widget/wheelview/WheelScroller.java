/*
 * Turns touch events and programmatic requests into vertical scroll deltas for a ScrollListener.
 * Drags report deltas directly from ACTION_MOVE. Flings and scroll() run a Scroller that a Handler
 * polls, reposting itself until the Scroller finishes. A finished MESSAGE_SCROLL phase calls
 * onScrollEnded and starts a MESSAGE_JUSTIFY phase. When that phase finishes without a new scroll
 * having been started, onScrollStopped fires once, guarded by isScrolling.
 */
package com.norvinor.website.ui.widget.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

class WheelScroller {

    public interface ScrollListener {

        void onScrollStarted();
        void onScrollDelta(int scrollDelta);
        void onScrollEnded();
        void onScrollStopped();
    }

    private final static int MESSAGE_SCROLL = 0;
    private final static int MESSAGE_JUSTIFY = 1;

    private final ScrollListener listener;
    private final GestureDetector gestureDetector;
    private final ScrollHandler handler;
    private final Context context;

    private Scroller scroller;
    private boolean isScrolling;
    private float lastTouchY;
    private int lastScrollY;

    public WheelScroller(Context context, ScrollListener listener) {
        // The detector acts only on flings. onScroll consumes drag events without acting, because
        // drag deltas come from onTouchEvent.
        GestureDetector.SimpleOnGestureListener listener1 = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling starts at 0 with the touch velocity negated. A downward fling
                // therefore moves currY negative, and the handler, which reports lastScrollY minus
                // currY, sends positive deltas, in the same direction as dragging.
                scroller.fling(0, lastScrollY, 0, (int)-velocityY, 0, 0, -2147483647, Integer.MAX_VALUE);
                sendMessage(MESSAGE_SCROLL);
                return true;
            }
        };
        gestureDetector = new GestureDetector(context, listener1);
        gestureDetector.setIsLongpressEnabled(false);
        handler = new ScrollHandler(this);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Holds the scroller weakly, so a pending message does not keep it alive, and messages that
     * arrive after it is collected do nothing.
     */
    static class ScrollHandler extends Handler {

        ScrollHandler(WheelScroller scroller) {
            super();
            scrollerRef = new WeakReference<WheelScroller>(scroller);
        }

        final WeakReference<WheelScroller> scrollerRef;

        @Override
        public void handleMessage(Message msg) {
            WheelScroller scroller = scrollerRef.get();
            if (scroller == null) {
                return;
            }

            scroller.scroller.computeScrollOffset();
            int currY = scroller.scroller.getCurrY();
            // Delta is the previous position minus the current one, so scroll(100) produces deltas
            // that add up to -100.
            int delta = scroller.lastScrollY - currY;
            scroller.lastScrollY = currY;
            if (delta != 0) {
                scroller.listener.onScrollDelta(delta);
            }
            // Positions are ints, so this fires once currY equals the final Y and ends the
            // animation without waiting for its full duration.
            if (Math.abs(currY - scroller.scroller.getFinalY()) < 1) {
                scroller.scroller.getFinalY();
                scroller.scroller.forceFinished(true);
            }
            if (scroller.scroller.isFinished()) {
                if (msg.what == MESSAGE_SCROLL) {
                    scroller.startJustify();
                } else {
                    scroller.finishScrolling();
                }
            } else {
                // Reposts the same kind of message, polling the Scroller on every pass until it
                // finishes.
                sendEmptyMessage(msg.what);
            }
        }

    }

    private void finishScrolling() {
        if (isScrolling) {
            listener.onScrollStopped();
            isScrolling = false;
        }
    }

    private void startJustify() {
        listener.onScrollEnded();
        sendMessage(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStarted();
        }
    }

    private void clearMessages() {
        handler.removeMessages(MESSAGE_SCROLL);
        handler.removeMessages(MESSAGE_JUSTIFY);
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // The handler reads this field on each pass, so a running loop picks up the new Scroller.
        scroller = new Scroller(context, interpolator);
    }

    /**
     * A time of 0 falls back to 400 ms.
     */
    public void scroll(int distance, int time) {
        scroller.forceFinished(true);

        lastScrollY = 0;

        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        sendMessage(MESSAGE_SCROLL);

        startScrolling();
    }

    public void stop() {
        scroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            // A new touch stops any animation and drops pending messages, so the finger takes
            // over.
            scroller.forceFinished(true);
            clearMessages();
            break;
        case MotionEvent.ACTION_MOVE:
            // perform scrolling

            int distanceY = (int) (event.getY() - lastTouchY);
            // The cast truncates, and lastTouchY moves only when a whole pixel is reported, so
            // slow sub-pixel motion adds up instead of being lost.
            if (distanceY != 0) {
                startScrolling();
                listener.onScrollDelta(distanceY);
                lastTouchY = event.getY();
            }
            break;
        }

        // An up event that the detector does not consume goes straight to justification. A fling
        // returns true and runs its own scroll phase first.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            startJustify();
        }
        return true;
    }

    // Messages
    private void sendMessage(int msg) {
        // Dropping queued messages first keeps a single polling loop running.
        clearMessages();
        handler.sendEmptyMessage(msg);
    }
}
