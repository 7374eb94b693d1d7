/*
 * Tab-style item that cross-fades between a normal icon and a tinted selected icon, driven by an
 * alpha from 0 to 1. Its text color is blended between the normal and skin colors by the same
 * alpha. Setup reads styled attributes, inflates a layout, and makes the badge a circle. Every
 * setter changes a field and then calls refresh, which reapplies all state to the child views
 * through updateViews. It listens to ThemeManager from construction until detach, so a skin color
 * change retints the selected icon and text.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.core.graphics.ShadowDrawable;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.ColorUtils;
import com.norvinor.website.util.notify.ThemeListener;
import com.norvinor.website.util.theme.ThemeManager;

public class AlphaView extends FrameLayout implements ThemeListener {
    private int normalColor = 0xff999999;
    private int selectedColor = 0xff46c01b;
    private int textSize = 12;
    private Drawable iconDrawable;
    private Drawable selectedIconDrawable;
    private Drawable selectedIconDrawableAlt;
    private PorterDuffColorFilter colorFilter;
    private int iconPadding = 2;
    private int badgeColor;
    /**
     * The attribute read in the constructor defaults to 0 and overwrites this. A badge shows only
     * when the attribute sets it to 1.
     */
    private int badgeMode = 1;
    private ImageView iconView;
    private ImageView selectedIconView;
    private TextView textView;
    private View badgeView;
    private String text;
    private String selectedText;

    private float iconAlpha;
    private boolean badgeVisible;
    private boolean selected;
    private boolean statusLocked = false;

    public AlphaView(Context context) {
        this(context, null);
    }

    public AlphaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        // The defaults are converted from sp and dp to pixels first, so they serve as pixel
        // fallbacks for the attribute reads below.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconPadding, getResources().getDisplayMetrics());

        // SRC_IN keeps the drawable's alpha shape and replaces its color with the skin color.
        colorFilter = new PorterDuffColorFilter(AppPreferences.getSkinColorValue(), PorterDuff.Mode.SRC_IN);

        // Attributes are read by their index in the AlphaView styleable. The array must be
        // recycled after these reads, which happens below.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AlphaView);
        iconDrawable = array.getDrawable(1);
        selectedIconDrawable = array.getDrawable(3);
        selectedIconDrawableAlt = array.getDrawable(2);
        selectedText = array.getString(8);
        text = array.getString(4);
        textSize = array.getDimensionPixelSize(5, textSize);
        normalColor = array.getColor(6, normalColor);
        // The selected color always comes from the skin preference, not from an attribute.
        selectedColor = AppPreferences.getSkinColorValue();
        badgeMode = array.getInt(0, 0);
        selected = false;
        badgeVisible = false;
        badgeColor = ContextCompat.getColor(context,R.color.page_red);

        array.recycle();

        // If only one of the two main icons is given, it is used for both. If neither is given,
        // both stay null.
        if (selectedIconDrawable != null || iconDrawable != null) {
            if (selectedIconDrawable == null) {
                selectedIconDrawable = iconDrawable;
            } else if (iconDrawable == null) {
                iconDrawable = selectedIconDrawable;
            }
        }

        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.av_layout, this, false);
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The child is centered inside this FrameLayout.
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }

        iconView = findViewById(R.id.av_icon_normal);
        selectedIconView = findViewById(R.id.av_icon_selected);
        textView = findViewById(R.id.av_text);
        badgeView = findViewById(R.id.av_badge);

        // The badge view's background is drawn as a circle in badgeColor.
        ShadowDrawable.Builder sda = new ShadowDrawable.Builder(getContext());
        sda.setShapeType(ShadowDrawable.ShapeType.CIRCLE); // 形状为圆形
        sda.setShapeColor(badgeColor); // 设置背景颜色
        sda.into(badgeView);

        updateViews();
    }

    /**
     * Example: with iconAlpha 0.25, the normal icon is drawn at alpha 0.75 and the selected icon
     * at 0.25. The text color is blended a quarter of the way toward selectedColor. The selected
     * text replaces the normal text only at exactly 1.0 while selected.
     */
    private void updateViews() {
        // 完全选中且有选中文本时显示选中文本，否则显示普通文本
        if (iconAlpha == 1.0f && selected && !TextUtils.isEmpty(selectedText)) {
            textView.setText(selectedText);
        } else {
            textView.setText(text);
        }
        // 设置颜色渐变
        textView.setTextColor(ColorUtils.interpolateColor(normalColor, selectedColor, iconAlpha));
        // 更改图标透明度
        iconView.setImageDrawable(iconDrawable);
        iconView.setAlpha(1.0f - iconAlpha);
        // The alternate selected icon is used only while selected is true and it exists. Otherwise
        // the regular selected icon is used.
        if (selected && selectedIconDrawableAlt != null){
            selectedIconView.setImageDrawable(selectedIconDrawableAlt);
        }else {
            selectedIconView.setImageDrawable(selectedIconDrawable);
        }
        selectedIconView.setColorFilter(colorFilter);
        selectedIconView.setAlpha(iconAlpha);
        // 更改红点状态
        if (badgeMode == 1 && badgeVisible) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    public void refresh() {
        updateViews();
        // 强制刷新
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    // 设置透明度
    public void setIconAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        // Values outside 0 to 1 throw before any state changes.
        if (alpha < 0 || alpha > 1) {
            throw new IllegalArgumentException("透明度必须是 0.0 - 1.0");
        }
        this.iconAlpha = alpha;
        refresh();
    }

    /**
     * While locked, calls are ignored. Repeating the current state skips the refresh.
     */
    public void setShowOtherStatus(boolean show){
        if (statusLocked) return;
        if (selected == show){
            return;
        }
        selected = show;
        refresh();
    }

    public void lockStatus(){
        this.statusLocked = true;
    }

    public void unlockStatus(){
        this.statusLocked = false;
    }

    public void refreshViews(){
        refresh();
    }

    public void showBadge() {
        badgeVisible = true;
        refresh();
    }

    public void hideBadge() {
        badgeVisible = false;
        refresh();
    }

    public String getText(){
        return this.text;
    }

    /**
     * If no icon drawable was given, theme changes are ignored entirely, including the text color.
     */
    @Override
    public void onValueChanged(int color) {
        if (selectedIconDrawable != null){
            colorFilter = null;
            colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            this.selectedColor = color;
            refresh();
        }
    }

    /**
     * Stops ThemeManager from calling back into a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }
}
