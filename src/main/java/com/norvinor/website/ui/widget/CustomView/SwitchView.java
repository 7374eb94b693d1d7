/*
 * Draws a pill-shaped track, skin-coloured when on and grey when off, with a white knob at the
 * matching end. A click toggles the switch directly when no listener is set; otherwise it only
 * tells the listener which way the user asked to go. setOpened changes the state without calling
 * the listener, so a listener can call it from toggleToOn or toggleToOff without starting a loop.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.settings.AppPreferences;

/**
 * An on/off switch of the settings screen. A tap does not change it: it asks the listener to turn
 * it on or off (toggleToOn / toggleToOff), and the listener calls setOpened.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            if (listener == null) {
                // Without a listener the switch simply flips itself.
                setOpened(!opened);
            } else if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 x 28 dp, and resolveSize lets the parent's limits override it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + h);
        paint.setColor(opened ? AppPreferences.getSkinColorValue() : Color.parseColor("#dddddd"));
        // A corner radius of half the height makes both ends of the track semicircles.
        canvas.drawRoundRect(track, h / 2f, h / 2f, paint);
        // The knob is 2 dp smaller than the track's end. For example, h = 56 at density 2 gives
        // radius 24. When on, its centre sits h / 2 in from the right end; when off, h / 2 in from
        // the left.
        float radius = h / 2f - 2 * getResources().getDisplayMetrics().density;
        float cx = opened ? track.right - h / 2f : track.left + h / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), radius, paint);
    }
}
