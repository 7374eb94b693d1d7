/*
 * Draws a white rounded card with a drop shadow behind its children. The card comes from a
 * software-rendered paint shadow layer, inset by the shadow radius so the blur has room inside the
 * view.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft shadow of the given colour around its content (it keeps a padding of
 * the shadow's size on every side).
 */
public class ShadowLayout extends FrameLayout {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int mShadowColor = Color.parseColor("#33000000");
    private final float shadowRadius;
    private final float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 6 * density;
        cornerRadius = 20 * density;
        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // Paint shadow layers on shapes are drawn only in software rendering on many Android
        // versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        int padding = (int) shadowRadius;
        setPadding(padding, padding, padding, padding);
        updatePaint();
    }

    public void setmShadowColor(int color) {
        mShadowColor = color;
        updatePaint();
        invalidate();
    }

    private void updatePaint() {
        shadowPaint.setColor(Color.TRANSPARENT);
        // The shadow is offset downward by a third of its radius. The colour set here is replaced
        // with white in onDraw before anything is drawn.
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 3, mShadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 2 the shadow radius is 12 px, so a 300×200 view gets a card from (12,12) to
        // (288,188) with 40 px corners, leaving room for the blur on every side.
        rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        shadowPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        super.onDraw(canvas);
    }
}
