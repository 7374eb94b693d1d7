/*
 * Draws a single star, outlined or solid, centred in the padded area of the view. It uses the
 * shape from StarBarView.buildStar, and the setters only store colour and fill and then
 * invalidate. It starts as an outline in the current skin colour.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.settings.AppPreferences;

/**
 * One five-pointed star, filled with its colour or drawn as an outline (a score star).
 */
public class FivePointedStarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int color;
    private boolean filled;
    /**
     * One density-independent pixel expressed in pixels (for example 2 at density 2). It is both
     * the stroke width and the margin kept between the star's points and the edge.
     */
    private final float strokeWidth;

    public FivePointedStarView(Context context) {
        this(context, null);
    }

    public FivePointedStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FivePointedStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The skin colour is read once, here, so the star keeps it until setColor or setColorStyle
        // replaces it.
        color = AppPreferences.getSkinColorValue();
        strokeWidth = getResources().getDisplayMetrics().density;
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * A filled star of this colour.
     */
    public void setColor(int color) {
        this.color = color;
        // Calling setColor always switches to the solid style, even if the star was an outline
        // before.
        this.filled = true;
        invalidate();
    }

    /**
     * The star's colour, its size (the view takes its size from its layout, its outline stays 1dp),
     * and whether it is filled.
     */
    public void setColorStyle(int color, int size, boolean filled) {
        this.color = color;
        this.filled = filled;
        invalidate();
    }

    public boolean isFilled() {
        return filled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The star fits the smaller padded side. For example, a 20 x 30 px content area gives size
        // 20, centred in both directions.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The outer radius is shrunk by one stroke width so the stroke stays inside the view. With
        // size 20 at density 2, the radius is 10 − 2 = 8.
        StarBarView.buildStar(path, cx, cy, size / 2f - strokeWidth);
        paint.setColor(color);
        // The solid style is FILL_AND_STROKE rather than FILL so that a solid star is exactly as
        // large as an outlined one drawn with the same stroke.
        paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }
}
