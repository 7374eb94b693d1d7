/*
 * On inflation the first child that is not an ImageView is moved into a FrameLayout together with
 * a generated status view holding a spinner and a text, and that frame becomes the layout's
 * content child. setPageStatus records the status, applyPageStatus switches the spinner, text and
 * content visibility, and placeStatusView shifts the status vertically once layout has run. The
 * refresh spinner and the page status interact: every status other than LOADING stops the refresh
 * spinner, and stopLoading turns a LOADING page into SUCCESS.
 */
package com.norvinor.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A pull-to-refresh layout whose content can be replaced by a page status: LOADING (a spinner),
 * EMPTY (a "nothing here" text), TIP (a message the user can tap, e.g. to retry) or SUCCESS
 * (the content itself).
 */
public class SwipeRefreshPagerLayout extends SwipeRefreshLayout {

    public enum PageStatus {
        EMPTY, LOADING, SUCCESS, TIP
    }

    public interface OnPageTipClickListener {
        void onPageTipClick();
    }

    /**
     * The texts shown for EMPTY and TIP when setPageStatus is given no tip.
     */
    private static final String DEFAULT_EMPTY_TEXT = "暂无数据";
    private static final String DEFAULT_TIP_TEXT = "加载失败，点击重试";

    private FrameLayout container;
    private View content;
    private LinearLayout statusView;
    private ProgressBar statusProgress;
    private TextView statusText;
    /**
     * Starts as SUCCESS so the content shows until a status is set; setPageStatus also maps a null
     * status to SUCCESS.
     */
    private PageStatus pageStatus = PageStatus.SUCCESS;
    /**
     * 0.5 keeps the status where its CENTER_VERTICAL gravity already places it, with no
     * translation.
     */
    private float emptyVerticalBias = 0.5f;
    private OnPageTipClickListener onPageTipClickListener;

    public SwipeRefreshPagerLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureContainer();
    }

    /**
     * Puts the content (the first child that is not the refresh spinner) and the status view into
     * one frame, which becomes the layout's scrolling target.
     */
    private void ensureContainer() {
        // Runs once: onFinishInflate and every setPageStatus call it, so a layout built in code
        // gets its frame on its first status change and wraps whatever child it holds by then.
        if (container != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof android.widget.ImageView)) {
                content = child;
                break;
            }
        }
        container = new FrameLayout(getContext());
        if (content != null) {
            removeView(content);
            container.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        statusView = new LinearLayout(getContext());
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        statusProgress = new ProgressBar(getContext());
        statusView.addView(statusProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        statusText = new TextView(getContext());
        statusText.setTextColor(Color.parseColor("#999999"));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusText.setGravity(Gravity.CENTER);
        statusView.addView(statusText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Only TIP reaches the listener; in EMPTY and LOADING the status view still takes the tap
        // and does nothing.
        statusView.setOnClickListener(v -> {
            if (pageStatus == PageStatus.TIP && onPageTipClickListener != null) {
                onPageTipClickListener.onPageTipClick();
            }
        });
        container.addView(statusView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With the default SUCCESS this hides the status view until a status is set.
        applyPageStatus(null);
    }

    /**
     * The refresh target is the frame around the content, which itself never scrolls: whether
     * a pull refreshes depends on the content.
     */
    @Override
    public boolean canChildScrollUp() {
        // While the content is visible its own upward scroll decides; when it is INVISIBLE under
        // LOADING or TIP, or absent, the default check on the frame is used.
        if (content != null && content.getVisibility() == VISIBLE) {
            return content.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    public PageStatus getPageStatus() {
        return pageStatus;
    }

    public void setPageStatus(PageStatus status) {
        setPageStatus(status, null);
    }

    /**
     * Shows the status with its text; a null tip keeps the default text of EMPTY and TIP.
     */
    public void setPageStatus(PageStatus status, String tip) {
        ensureContainer();
        pageStatus = status == null ? PageStatus.SUCCESS : status;
        applyPageStatus(tip);
    }

    private void applyPageStatus(String tip) {
        if (pageStatus == PageStatus.SUCCESS) {
            statusView.setVisibility(GONE);
            if (content != null) {
                content.setVisibility(VISIBLE);
            }
            return;
        }
        // Every status except LOADING ends a running pull refresh, so a refresh ending in EMPTY or
        // TIP hides its spinner; SUCCESS returns above and leaves the spinner to stopLoading or
        // the caller.
        if (pageStatus != PageStatus.LOADING) {
            setRefreshing(false);
        }
        statusView.setVisibility(VISIBLE);
        statusProgress.setVisibility(pageStatus == PageStatus.LOADING ? VISIBLE : GONE);
        if (pageStatus == PageStatus.LOADING) {
            statusText.setVisibility(GONE);
        } else {
            statusText.setVisibility(VISIBLE);
            statusText.setText(tip != null ? tip : (pageStatus == PageStatus.EMPTY ? DEFAULT_EMPTY_TEXT : DEFAULT_TIP_TEXT));
        }
        if (content != null) {
            // EMPTY leaves the content visible under the status text; LOADING and TIP make it
            // INVISIBLE, which keeps its space in the frame.
            content.setVisibility(pageStatus == PageStatus.EMPTY ? VISIBLE : INVISIBLE);
        }
        placeStatusView();
    }

    /**
     * Where the status sits vertically: 0 top, 0.5 centre, 1 bottom.
     */
    public void setEmptyVerticalBias(float bias) {
        emptyVerticalBias = bias;
        placeStatusView();
    }

    private void placeStatusView() {
        // Before the frame exists there is nothing to move; the stored bias is applied when a
        // status is next shown.
        if (statusView == null) {
            return;
        }
        // Posted so both heights are read after layout. Example: a frame of 800px and a status of
        // 200px leave 600 free; bias 0 moves it up 300 to the top, bias 1 down 300 to the bottom,
        // and with no free space it stays centred.
        statusView.post(() -> {
            int free = container.getHeight() - statusView.getHeight();
            statusView.setTranslationY(free > 0 ? (emptyVerticalBias - 0.5f) * free : 0);
        });
    }

    public void setOnPageTipClickListener(OnPageTipClickListener listener) {
        this.onPageTipClickListener = listener;
    }

    /**
     * Shows the refresh spinner without calling the refresh listener (the caller loads).
     */
    public void autoRefresh() {
        setRefreshing(true);
    }

    public void showLoading() {
        setPageStatus(PageStatus.LOADING);
    }

    public void showContent() {
        setPageStatus(PageStatus.SUCCESS);
    }

    /**
     * Hides the refresh spinner and leaves the loading page for the content.
     */
    public void stopLoading() {
        setRefreshing(false);
        // Only a LOADING page gives way to the content; EMPTY and TIP stay on screen.
        if (pageStatus == PageStatus.LOADING) {
            setPageStatus(PageStatus.SUCCESS);
        }
    }
}
