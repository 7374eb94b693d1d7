/*
 * Keeps a border colour, a fill colour and corner radii, and in onDraw paints a rounded rectangle
 * that the superclass then draws the text over. setStateColors passes one colour for both fill and
 * border to setBorderStateColors. setSelected redraws so that the fill follows the selected state.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.norvinor.website.settings.AppPreferences;

/**
 * A label or badge with a rounded border. Selected, it is filled with the fill colour (unless
 * that is the text's colour); not selected, only the border is drawn.
 */
public class BorderTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * -1 means unset, and onDraw then uses half the height, which gives fully rounded ends: 20
     * pixels for a label 40 pixels high.
     */
    private float radiusX = -1, radiusY = -1;
    private int borderColor;
    private int fillColor;

    public BorderTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both colours start as the theme colour, read once when the view is built; a later colour
        // needs setStateColors or setBorderStateColors.
        borderColor = AppPreferences.getSkinColorValue();
        fillColor = borderColor;
        setGravity(Gravity.CENTER);
    }

    /**
     * A label with the given corner radii in pixels.
     */
    public BorderTextView(Context context, int radiusX, int radiusY) {
        this(context, (AttributeSet) null);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    /**
     * One radius in pixels, used for both axes.
     */
    public void setRadius(int radius) {
        radiusX = radius;
        radiusY = radius;
        invalidate();
    }

    /**
     * Text colour, and the colour of the border and of the fill when selected.
     */
    public void setStateColors(int textColor, int color) {
        setBorderStateColors(color, color, textColor);
    }

    /**
     * The fill colour (when selected), the border colour and the text colour.
     */
    public void setBorderStateColors(int fillColor, int borderColor, int textColor) {
        setTextColor(textColor);
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is one dp wide. The rectangle is inset by half of that because a stroke is
        // centred on its path, which keeps the whole line inside the view.
        float stroke = getResources().getDisplayMetrics().density;
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        float rx = radiusX >= 0 ? radiusX : getHeight() / 2f;
        float ry = radiusY >= 0 ? radiusY : getHeight() / 2f;
        // A fill in the text's own colour would hide the text (a game detail tab's count badge is
        // given one colour for all three): then only the border is drawn.
        if (isSelected() && fillColor != getCurrentTextColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawRoundRect(rect, rx, ry, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(borderColor);
        canvas.drawRoundRect(rect, rx, ry, paint);
        // Called last, so the text is painted over the fill and border.
        super.onDraw(canvas);
    }
}
