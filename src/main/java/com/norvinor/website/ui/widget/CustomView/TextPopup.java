/*
 * Shows a short text in a transparent, non-touchable popup just above a view, then moves the text
 * upward while fading it out and dismisses the popup when the animation ends. setContent applies
 * color and size before the message because setMessage sizes the popup from the text as it is
 * currently styled. The popup is bottomPadding taller than the text, with the text pinned to its
 * bottom, leaving a strip above that the upward move of endOffset pixels passes through. One
 * AnimationSet, built at construction, is replayed on each showAbove.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextPopup extends PopupWindow {

    /**
     * 显示的内容
     */
    private String text = "";

    /**
     * 字体的颜色
     */
    private int textColor = Color.BLACK;

    /**
     * 字体的大小
     */
    private int textSize = 16;

    /**
     * 开始移动的距离
     */
    private int startOffset = 0;

    /**
     * 结束移动的距离(单位:像素)
     */
    private int endOffset = 60;

    /**
     * 开始透明度
     */
    private float startAlpha = 1.0f;

    /**
     * 结束透明度
     */
    private float endAlpha = 0.0f;

    /**
     * 动画执行的时间(单位:毫秒)
     */
    private int duration = 800;

    /**
     * 包含距离调用控件的底部距离
     */
    private int bottomPadding = 60;
    private boolean needsAnimationReset = false;

    private Context context = null;
    private TextView textView = null;

    private AnimationSet animation;

    public TextPopup(Context context) {
        super(context);
        // Only the application context is kept, and the popup's views are built with it.
        this.context = context.getApplicationContext();
        initView();
    }

    private void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("text cannot be null.");
        }
        this.text = message;
        textView.setText(message);
        textView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = (int) textView.getPaint().measureText(message);
        setWidth(w);
        int h = measureHeight(textView, w);
        setHeight(bottomPadding + h);
    }

    private void initView() {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setLayoutParams(layoutParams);
        layout.addView(textView);
        setContentView(layout);

        // With the default empty text this first measurement only gives a starting size, which
        // setMessage later replaces.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        setWidth(textView.getMeasuredWidth());
        setHeight(bottomPadding + textView.getMeasuredHeight());
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        // createAnimation also assigns the field itself, so this stores the same set.
        animation = createAnimation();
    }

    /**
     * 测量TextView高度
     *
     * @param tv    TextView
     * @param width 宽度
     * @return TextView的高度
     */
    private static int measureHeight(TextView tv, int width) {
        // An AT_MOST width caps the TextView at the given width while it reports the height it
        // needs.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        tv.measure(widthSpec, heightSpec);
        return tv.getMeasuredHeight();
    }

    private void setTextColor(int color) {
        this.textColor = color;
        textView.setTextColor(color);
    }

    /**
     * Order matters: size and color must be in place before setMessage measures the text.
     */
    public void setContent(String text, int textColor, int textSize) {
        setTextColor(textColor);
        setTextSize(textSize);
        setMessage(text);
    }

    public void showAbove(View view) {
        // Calls made while the popup is visible are ignored, so a running animation is not
        // restarted.
        if (!isShowing()) {
            int offX = view.getWidth() / 2;
            // showAsDropDown places the popup below the anchor, so subtracting the anchor height
            // and the popup height puts the popup's bottom at the anchor's top; e.g. anchor height
            // 50 and popup height 80 give offY -130. offX puts the popup's left edge at the
            // anchor's horizontal center.
            int offY = -view.getHeight() - getHeight();
            showAsDropDown(view, offX, offY);
            //使得第一次Animation显示
            if (animation == null || needsAnimationReset) {
                animation = createAnimation();
                needsAnimationReset = false;
            }
            textView.startAnimation(animation);
        }
    }

    private void setTextSize(int textSize) {
        this.textSize = textSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    private AnimationSet createAnimation() {
        // The set shares one interpolator and one duration across its parts: the text moves from
        // startOffset to endOffset pixels upward while alpha goes from startAlpha to endAlpha,
        // over 800 ms by default.
        animation = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, startOffset, -endOffset);
        AlphaAnimation alphaAnimation = new AlphaAnimation(
                startAlpha, endAlpha);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss is posted instead of called here so it runs after this animation
                // callback has returned; a popup that is no longer showing is left alone.
                if (isShowing()) {
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }
        });
        return animation;
    }
}
