/*
 * Draws a grey full ring, then a skin-coloured arc clockwise from the top covering the stored
 * percentage, and writes the number in the centre. setPercent clamps the value to 0–100 and
 * mirrors it in the content description.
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
 * A ring that shows a percentage (0-100) with the number in its middle, e.g. how much of the
 * Google services are installed.
 */
public class SecureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int percent;

    public SecureView(Context context) {
        this(context, null);
    }

    public SecureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        setContentDescription(this.percent + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6 * density;
        // The diameter is reduced by one stroke width so the 6 dp ring is not clipped by the view
        // edges.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        arc.set(left, top, left + size, top + size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#e0e0e0"));
        canvas.drawArc(arc, 0, 360, false, paint);
        paint.setColor(AppPreferences.getSkinColorValue());
        // The sweep is proportional to the value: 25 gives 90°, starting from the top (−90°).
        canvas.drawArc(arc, -90, 360 * percent / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The text height is a quarter of the ring's diameter.
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Subtracting half of (ascent + descent) moves the baseline so the glyphs are centred
        // vertically on the ring's centre.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
    }
}
