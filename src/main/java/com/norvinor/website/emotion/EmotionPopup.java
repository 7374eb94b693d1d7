package com.norvinor.website.emotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.support.CommonUtils;

/**
 * Switches the editor's bottom area between the soft keyboard and the emotion panel: the emotion
 * button toggles, a touch on the edit box brings the keyboard back, back closes the panel. While
 * switching, the content view keeps its height so the page does not jump.
 */
public class EmotionPopup {

    /** Panel height when the keyboard's height is not known yet. */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 260;

    private Activity activity;
    private InputMethodManager inputManager;
    private View contentView;
    private FrameLayout emotionLayout;
    private AREditText editText;
    private EmotionFragment fragment;
    private int keyboardHeight;

    private EmotionPopup() {
    }

    public static EmotionPopup with(Activity activity) {
        EmotionPopup popup = new EmotionPopup();
        popup.activity = activity;
        popup.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return popup;
    }

    public void bindContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setEmotionLayout(FrameLayout emotionLayout) {
        this.emotionLayout = emotionLayout;
    }

    public void setFragment(EmotionFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindEditText(AREditText editText) {
        this.editText = editText;
        editText.requestFocus();
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });
    }

    public void bindEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmotionShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {
                    lockContentHeight();
                    showEmotionLayout();
                    unlockContentHeightDelayed();
                } else {
                    showEmotionLayout();
                }
            }
        });
    }

    /**
     * Back closes a shown panel and is consumed; otherwise it is left to the caller.
     */
    public boolean interceptBackPress() {
        if (isEmotionShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    public void hideEmotionLayout(boolean showSoftInput) {
        if (emotionLayout != null && emotionLayout.getVisibility() == View.VISIBLE) {
            emotionLayout.setVisibility(View.GONE);
        }
        if (showSoftInput) {
            showSoftInput();
        }
    }

    /**
     * The panel switched between its emoji and web tabs: the panel keeps its height, and its new
     * content is laid out again.
     */
    public void onTabChanged() {
        if (emotionLayout != null) {
            emotionLayout.requestLayout();
        }
    }

    private void showEmotionLayout() {
        if (emotionLayout == null) {
            return;
        }
        int height = getSoftInputHeight();
        if (height <= 0) {
            height = keyboardHeight > 0 ? keyboardHeight : CommonUtils.dpToPx(activity, DEFAULT_PANEL_HEIGHT_DP);
        }
        hideSoftInput();
        ViewGroup.LayoutParams params = emotionLayout.getLayoutParams();
        if (params != null) {
            params.height = height;
            emotionLayout.setLayoutParams(params);
        }
        emotionLayout.setVisibility(View.VISIBLE);
    }

    private boolean isEmotionShown() {
        return emotionLayout != null && emotionLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isSoftInputShown() {
        return getSoftInputHeight() > 0;
    }

    /**
     * The part of the window below the visible frame that the keyboard covers; remembered once
     * seen, so the panel can take the keyboard's place.
     */
    private int getSoftInputHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int height = screenHeight - r.bottom;
        // A small gap is the navigation bar, not a keyboard.
        if (height > CommonUtils.dpToPx(activity, 100)) {
            keyboardHeight = height;
            return height;
        }
        return 0;
    }

    private void showSoftInput() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(editText, 0);
            }
        });
    }

    private void hideSoftInput() {
        if (editText != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void lockContentHeight() {
        if (contentView == null || !(contentView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0.0F;
        contentView.setLayoutParams(params);
    }

    private void unlockContentHeightDelayed() {
        if (editText == null || contentView == null) {
            return;
        }
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
                    contentView.requestLayout();
                }
            }
        }, 200L);
    }
}
