/*
 * onSizeChanged builds the wheel shader for the current size, and onDraw paints it as a circle
 * with a ring marker at the last touch. onTouchEvent pulls each touch into the circle, turns it
 * into a colour through colorAt and reports it. The touch handling sets selectedColor and the
 * marker position, and onDraw reads the marker; it stays hidden until the first touch.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel for the custom theme colour: the angle picks the hue, the distance from the
 * centre the saturation. While the finger moves the listener hears each colour; when it is lifted
 * it hears the final colour and where it was picked.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);

        void onColorChangedWithPosition(int color, float x, float y);
    }

    /**
     * The colour stops of the sweep, spaced evenly round the circle; the first and last are both
     * red, so the wheel closes without a seam.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /**
     * -1 means no touch yet, and onDraw skips the marker while markerX is negative.
     */
    private float markerX = -1, markerY = -1;

    /** The colour last picked. */
    public int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListenner(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f, cy = h / 2f;
        Shader sweep = new SweepGradient(cx, cy, HUES, null);
        // White at the centre fades to transparent at the rim over the hue sweep, so saturation
        // rises outward as colorAt assumes. RadialGradient rejects a radius that is not positive,
        // so at least 1 is passed before the view has a size.
        Shader radial = new RadialGradient(cx, cy, Math.max(1f, radius()), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), wheelPaint);
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 8 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    /**
     * The colour at a point of the wheel (points outside are taken at the rim).
     */
    private int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Distance divided by radius, capped at 1: 50 pixels from the centre of a wheel of radius
        // 100 gives saturation 0.5.
        float saturation = Math.min(1f, distance / Math.max(1f, radius()));
        // The sweep runs clockwise from red through magenta, blue, cyan, green and yellow.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        // With y growing downward, atan2 measures clockwise while hue runs the other way, so the
        // angle is mirrored: 120 degrees clockwise from the right, where the sweep is blue, gives
        // hue 240, which is blue.
        float hue = (360 - angle) % 360;
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // A touch outside the circle is pulled back along its line to the rim: with radius 100, a
        // touch 200 pixels out lands at half its offset. This is skipped while the view has no
        // size.
        if (distance > radius() && radius() > 0) {
            x = getWidth() / 2f + dx * radius() / distance;
            y = getHeight() / 2f + dy * radius() / distance;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                markerX = x;
                markerY = y;
                selectedColor = colorAt(x, y);
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(selectedColor);
                }
                return true;
            // On the lift only the position callback is called, not onColorChanged.
            case MotionEvent.ACTION_UP:
                markerX = x;
                markerY = y;
                selectedColor = colorAt(x, y);
                invalidate();
                if (listener != null) {
                    listener.onColorChangedWithPosition(selectedColor, x, y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
