/*
 * Draws a CompoundButton entirely through a SmoothEffect chosen by the subclass. progress runs
 * from 0 (unchecked) to 1 (checked), and a ValueAnimator animates it on every state change.
 * setChecked is the hub: it updates the superclass, animates, then tells the widget listener and
 * the onCheckedChanged hook. The two- and three-argument variants add snapping and quiet updates
 * on top of it. Measuring, sizing and drawing place the effect in a square effectBounds at the
 * start, with any text laid out after it, and the effect is attached and detached with the window.
 */
package com.norvinor.website.ui.widget.smooth;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.smooth.effect.SmoothEffect;

/**
 * A two-state button drawn by a {@link SmoothEffect} (check box, round check box, radio button,
 * switch) that animates between its states. Subclasses choose the effect in
 * {@link #createDrawable}. Checked colour: the theme colour; unchecked: grey.
 */
public abstract class SmoothCompoundButton extends CompoundButton {

    /**
     * Told of every change of the checked state (used by SmoothRadioGroup).
     */
    public interface OnCheckedChangeWidgetListener {
        void onCheckedChanged(SmoothCompoundButton buttonView, boolean isChecked);
    }

    private static final long ANIMATION_DURATION = 250;

    private SmoothEffect effect;
    private int checkedColor;
    private int uncheckedColor;
    /**
     * 0 when drawn unchecked and 1 when checked; values in between occur only while animator runs.
     */
    private float progress;
    private ValueAnimator animator;
    private final RectF effectBounds = new RectF();
    private OnCheckedChangeWidgetListener onCheckedChangeWidgetListener;
    /**
     * Kept as a local copy because a quiet setChecked must restore this listener on the superclass
     * afterwards.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean notifyChange = true;
    /**
     * CompoundButton's constructor can call setChecked from XML attributes before init has run.
     * This flag keeps those calls from animating or notifying.
     */
    private boolean initialized;

    public SmoothCompoundButton(Context context) {
        this(context, null);
    }

    public SmoothCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SmoothCompoundButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * A button drawn in the given checked and unchecked colours.
     */
    public SmoothCompoundButton(Context context, int checkedColor, int uncheckedColor) {
        this(context, null, 0, checkedColor, uncheckedColor);
    }

    public SmoothCompoundButton(Context context, AttributeSet attrs, int defStyleAttr, int checkedColor, int uncheckedColor) {
        super(context, attrs, defStyleAttr, 0);
        init(context, checkedColor, uncheckedColor);
    }

    private void init(Context context) {
        init(context, AppPreferences.getSkinColorValue(), Color.parseColor("#bbbbbb"));
    }

    private void init(Context context, int checkedColor, int uncheckedColor) {
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        effect = createDrawable(context, checkedColor, uncheckedColor);
        // Starts progress at the end that matches a checked state already set during superclass
        // construction.
        progress = isChecked() ? 1f : 0f;
        initialized = true;
    }

    /**
     * The effect that draws this button, for the given checked and unchecked colours.
     */
    protected abstract SmoothEffect createDrawable(Context context, int checkedColor, int uncheckedColor);

    /**
     * Colours of the checked and unchecked states.
     */
    public void setColors(int checkedColor, int uncheckedColor) {
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        if (effect != null) {
            // The old effect is detached before it is replaced. The new one is attached only when
            // the view is on screen (otherwise onAttachedToWindow does it), and it reuses the last
            // bounds.
            effect.detachFromView(this);
        }
        effect = createDrawable(getContext(), checkedColor, uncheckedColor);
        if (isAttachedToWindow()) {
            effect.attachToView(this);
        }
        effect.setBounds(effectBounds);
        invalidate();
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.onCheckedChangeWidgetListener = listener;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Setting the current state again changes nothing and notifies nobody.
        if (!initialized || !changed) {
            return;
        }
        animateTo(checked ? 1f : 0f);
        if (!notifyChange) {
            return;
        }
        if (onCheckedChangeWidgetListener != null) {
            onCheckedChangeWidgetListener.onCheckedChanged(this, checked);
        }
        // This hook runs after the widget listener. The standard OnCheckedChangeListener has
        // already been called inside super.setChecked.
        onCheckedChanged(checked);
    }

    /**
     * Sets the state with or without the animation.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            if (animator != null) {
                animator.cancel();
            }
            // Snapping also applies when the state did not change, which settles any half-drawn
            // progress.
            progress = checked ? 1f : 0f;
            invalidate();
        }
    }

    /**
     * Sets the state with or without the animation, telling the listeners only when notify is
     * true (a list rebinding its rows sets the state quietly).
     */
    public void setChecked(boolean checked, boolean animate, boolean notify) {
        if (notify) {
            setChecked(checked, animate);
            return;
        }
        notifyChange = false;
        // The standard listener is removed from the superclass for this call and restored in
        // finally. Even if setChecked throws, both the listener and notifyChange end up as before.
        super.setOnCheckedChangeListener(null);
        try {
            setChecked(checked, animate);
        } finally {
            super.setOnCheckedChangeListener(onCheckedChangeListener);
            notifyChange = true;
        }
    }

    /**
     * Called after the checked state changed, after the listeners.
     */
    protected void onCheckedChanged(boolean checked) {
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (!isAttachedToWindow()) {
            progress = target;
            invalidate();
            return;
        }
        // Starting from the current progress makes a reversal mid-animation continuous: at 0.4,
        // unchecking runs from 0.4 to 0 over the full 250 ms.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private boolean hasText() {
        return getText() != null && getText().length() > 0;
    }

    /**
     * With a text the effect sits at the start and the text follows it.
     */
    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        if (effect != null && hasText()) {
            // The effect's preferred width is added so the text starts after the effect. With
            // super giving 8 px and a 48 dp switch at density 2, the text starts at 104 px.
            padding += effect.getPreferredWidth();
        }
        return padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = effect.getPreferredWidth();
        int height = effect.getPreferredHeight();
        if (hasText()) {
            // With text, the TextView measures itself and the height is raised to fit the effect
            // plus padding. Without text, the size is the effect's preferred size plus padding,
            // resolved against the specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(),
                    resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec)));
            return;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateEffectBounds(w, h);
    }

    private void updateEffectBounds(int w, int h) {
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        int contentWidth = hasText() ? effect.getPreferredWidth() : w - getPaddingLeft() - getPaddingRight();
        // The effect gets a square. Without text it is the largest square that fits the content
        // area, centred. With text it is limited to the preferred size within a strip of the
        // preferred width. At 200×100 px with no padding and no text, a square of size 100 sits at
        // left 50, top 0.
        int size = Math.min(contentWidth, Math.min(contentHeight, hasText() ? effect.getPreferredHeight() : contentHeight));
        float left = getPaddingLeft() + (contentWidth - size) / 2f;
        float top = getPaddingTop() + (contentHeight - size) / 2f;
        effectBounds.set(left, top, left + size, top + size);
        effect.setWidth(w);
        effect.setHeight(h);
        effect.setBounds(effectBounds);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can run before init and before the first layout, so both are checked.
        // onSizeChanged handles the first layout.
        if (effect != null && getWidth() > 0) {
            updateEffectBounds(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        effect.drawWithBounds(canvas, progress, this);
        if (hasText()) {
            // The superclass draws only when there is text, since without text the effect is the
            // whole drawing.
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            effect.setHotspot(event.getX(), event.getY());
        }
        // When the effect consumes the event, CompoundButton never handles it, so no click or
        // toggle follows.
        if (effect.onTouch(event, this)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (effect != null) {
            effect.updateDrawableState(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets drawables owned by the effect invalidate this view.
        return (effect != null && effect.isOwnDrawable(who)) || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        effect.attachToView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // A cancelled animation would leave progress halfway. Snapping to the current state
            // makes a reattached button draw settled.
            progress = isChecked() ? 1f : 0f;
        }
        effect.detachFromView(this);
        effect.resetState();
        super.onDetachedFromWindow();
    }
}
