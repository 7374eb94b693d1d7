/*
 * Clips the normal image drawing to a circle or a rounded square, then strokes the same outline as
 * a border. The setters store the shape, the colour and the width (converted from dp to pixels)
 * and then invalidate. Center-crop scaling fills the clipped shape.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image (the user's avatar) clipped to a circle (type 0) or a rounded square (type 1), with a
 * border of the given colour and width (dp).
 */
public class SWImageView extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private int type = TYPE_CIRCLE;
    private int borderColor = Color.WHITE;
    /**
     * Stored in pixels. The default of 0 means no border is drawn.
     */
    private int borderWidth;

    public SWImageView(Context context) {
        this(context, null);
    }

    public SWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setBorder_color(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorder_width(int widthDp) {
        // The pixel value is truncated. For example, 1 dp at density 1.5 gives 1 px.
        borderWidth = (int) (widthDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the border width is kept on every side so the stroke drawn on the clip path stays
        // inside the view.
        rect.set(borderWidth / 2f, borderWidth / 2f, getWidth() - borderWidth / 2f, getHeight() - borderWidth / 2f);
        // For example, a 100 x 100 view with a 4 px border gives rect 2..98 and a circle radius of
        // 48. The stroke then spans 46 to 50 from the centre, just touching the edge. Rounded
        // squares use a fixed 8 dp radius.
        float radius = type == TYPE_CIRCLE ? Math.min(rect.width(), rect.height()) / 2f : 8 * getResources().getDisplayMetrics().density;
        clip.reset();
        if (type == TYPE_CIRCLE) {
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        } else {
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // The clip is restored before the border so the stroke is not cut in half by the same
        // path.
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(clip, borderPaint);
        }
    }
}
