/*
 * Paints a switch into the square area the button gives it, with animatedValue moving the colour
 * and the thumb together.
 */
package com.norvinor.website.ui.widget.smooth.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A switch: a rounded track that takes the checked colour and a white thumb that slides from left
 * (unchecked) to right (checked).
 */
public class SwitchPainter extends SmoothEffect {
    private final RectF track = new RectF();

    public SwitchPainter(Context context, int checkedColor, int uncheckedColor) {
        super(context, checkedColor, uncheckedColor);
    }

    @Override
    public int getPreferredWidth() {
        return dpToPx(48);
    }

    @Override
    public int getPreferredHeight() {
        return dpToPx(28);
    }

    @Override
    protected void drawAnimated(Canvas canvas, float animatedValue, float x, float y, float size, View view) {
        updateColorFilter(view);
        float trackHeight = size * 0.5f;
        // The track is as wide as the square and half as tall, centred vertically.
        track.set(x, y + (size - trackHeight) / 2f, x + size, y + (size + trackHeight) / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendColor(animatedValue, uncheckedColor, checkedColor));
        canvas.drawRoundRect(track, trackHeight / 2f, trackHeight / 2f, paint);
        float radius = trackHeight / 2f - dpToPx(2);
        // The thumb centre runs from half a track height in from the left to the same distance in
        // from the right. For size 100, trackHeight 50 and a radius of 25 minus 2 dp, cx goes from
        // x+25 at 0 to x+75 at 1.
        float cx = track.left + trackHeight / 2f + (track.width() - trackHeight) * animatedValue;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), radius, paint);
    }
}
