/*
 * Hosts a horizontal RecyclerView with a PagerSnapHelper inside a frame and drives it from a
 * main-thread Handler. autoPlay reposts itself every interval. restartAutoPlay is the single entry
 * point that clears any pending run before posting a new one; it is called on setAdapter, on
 * attach and at the end of each touch. The touching flag, set from dispatchTouchEvent, makes a run
 * skip its move while a finger is down.
 */
package com.norvinor.website.ui.widget.bannerView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The banner at the top of the home lists: its items side by side, one page at a time, moving on
 * by itself every four seconds (and back to the first after the last) while no finger is on it.
 */
public class BannerLayout extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 4000;

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; autoPlay reads it on the main
     * thread.
     */
    private boolean touching;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            // With no adapter, a single item or a finger down, the run only reschedules itself, so
            // the loop keeps ticking until the view is detached.
            if (adapter != null && adapter.getItemCount() > 1 && !touching) {
                int current = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (current == RecyclerView.NO_POSITION) {
                    // During a scroll no item is fully visible, so the partly visible first item
                    // is used instead.
                    current = layoutManager.findFirstVisibleItemPosition();
                }
                int next = (current + 1) % adapter.getItemCount();
                // With 3 items, current 2 gives next 0, which jumps back without animation instead
                // of scrolling across every page. A current of NO_POSITION (-1) also lands on 0.
                if (next == 0) {
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(next);
                }
            }
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(@NonNull RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        restartAutoPlay();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // Restarting gives a full four seconds after release before the next move.
            restartAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(autoPlay);
        // Posting only when attached keeps a detached banner from holding a pending callback;
        // onAttachedToWindow starts the loop later.
        if (isAttachedToWindow()) {
            handler.postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
