/*
 * Overlays one shared state view, a spinner and a text in a centred vertical layout, on top of the
 * frame's other children, and switches between the two by state. Every show method goes through
 * setState, which records the state, shows or hides the other children and configures the overlay.
 * The overlay is added after the inflated children, or on the first state change for a frame built
 * in code, so it is drawn above them.
 */
package com.norvinor.website.ui.widget.page;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A frame that shows either its content (the children declared in the layout) or one of three
 * pages over it: loading (a spinner), empty (a text, "暂无数据" unless set) and error (a text the
 * user taps to retry).
 */
public class PageStateLayout extends FrameLayout {

    private static final String DEFAULT_EMPTY_TEXT = "暂无数据";
    private static final String ERROR_TEXT = "加载失败，点击重试";

    private LinearLayout stateView;
    private ProgressBar progressBar;
    private TextView stateText;
    private String emptyText = DEFAULT_EMPTY_TEXT;
    /**
     * Starts as STATE_PLACEHOLDER, which is treated like STATE_SUCCESS: content shown and overlay
     * hidden.
     */
    private PageState state = PageState.STATE_PLACEHOLDER;
    private View.OnClickListener onPageErrorClickListener;

    public PageStateLayout(Context context) {
        this(context, null);
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        // Because the overlay is clickable, it takes taps so they never reach the hidden content.
        // Only in the error state are taps passed on to the listener.
        stateView.setClickable(true);
        progressBar = new ProgressBar(context);
        stateView.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateText = new TextView(context);
        stateText.setTextColor(Color.parseColor("#999999"));
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stateText.setGravity(Gravity.CENTER);
        stateView.addView(stateText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.setOnClickListener(v -> {
            if (state == PageState.STATE_ERROR && onPageErrorClickListener != null) {
                onPageErrorClickListener.onClick(v);
            }
        });
        stateView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adding the overlay here, after the XML children, puts it last in drawing order.
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public PageState getState() {
        return state;
    }

    public void showLoading() {
        setState(PageState.STATE_LOADING);
    }

    public void showEmpty() {
        setState(PageState.STATE_EMPTY);
    }

    public void showError() {
        setState(PageState.STATE_ERROR);
    }

    public void showContent() {
        setState(PageState.STATE_SUCCESS);
    }

    public void setEmptyViewText(String text) {
        // A null text becomes an empty string. Outside the empty state, the new text is used on
        // the next showEmpty.
        emptyText = text == null ? "" : text;
        if (state == PageState.STATE_EMPTY) {
            stateText.setText(emptyText);
        }
    }

    public void setOnPageErrorClickListener(View.OnClickListener listener) {
        this.onPageErrorClickListener = listener;
    }

    private void setState(PageState newState) {
        state = newState;
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        boolean showContent = newState == PageState.STATE_SUCCESS || newState == PageState.STATE_PLACEHOLDER;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                // INVISIBLE rather than GONE keeps the content laid out at its size, so switching
                // states does not change the frame's layout.
                child.setVisibility(showContent ? VISIBLE : INVISIBLE);
            }
        }
        if (showContent) {
            stateView.setVisibility(GONE);
            return;
        }
        stateView.setVisibility(VISIBLE);
        // Brings the overlay above any children added after it.
        stateView.bringToFront();
        progressBar.setVisibility(newState == PageState.STATE_LOADING ? VISIBLE : GONE);
        stateText.setVisibility(newState == PageState.STATE_LOADING ? GONE : VISIBLE);
        // In the loading state the error text is set too, but the text view is hidden then.
        stateText.setText(newState == PageState.STATE_EMPTY ? emptyText : ERROR_TEXT);
    }
}
