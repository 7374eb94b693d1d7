/*
 * Draws five stars along the view's height, spacing them evenly across the width. Each star is
 * first drawn in the empty colour, then drawn again in the full colour clipped to the fraction the
 * score covers. setStarMark clamps the score to 0–5. buildStar creates the star outline and is
 * also used by FivePointedStarView.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.settings.AppPreferences;

/**
 * A row of five stars showing a score from 0 to 5; a fraction fills part of a star (3.5 gives
 * three and a half stars).
 */
public class StarBarView extends View {

    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float starMark;
    private int emptyColor = Color.parseColor("#dddddd");
    private int fullColor;

    public StarBarView(Context context) {
        this(context, null);
    }

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullColor = AppPreferences.getSkinColorValue();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setStarMark(float mark) {
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        setContentDescription(String.valueOf(starMark));
        invalidate();
    }

    /**
     * Colour of the unfilled stars and of the filled part.
     */
    public void setStarColors(int emptyColor, int fullColor) {
        this.emptyColor = emptyColor;
        this.fullColor = fullColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = (int) (14 * getResources().getDisplayMetrics().density);
        // The default width is five stars plus four gaps of a quarter star each. At density 2 that
        // is 28 × 5 + 7 × 4 = 168 px, with a height of 28 px.
        setMeasuredDimension(resolveSize(starSize * STAR_COUNT + starSize / 4 * (STAR_COUNT - 1), widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        // The gap spreads out whatever width the stars do not use. At 168 × 28 it is (168 − 140) /
        // 4 = 7. It is never negative, so stars overlap rather than spread outward when the view
        // is too narrow.
        float gap = STAR_COUNT > 1 ? Math.max(0, (getWidth() - size * STAR_COUNT) / (STAR_COUNT - 1)) : 0;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = i * (size + gap);
            buildStar(star, left + size / 2f, size / 2f, size / 2f);
            paint.setColor(emptyColor);
            canvas.drawPath(star, paint);
            // This gives the part of star i that the score covers. A score of 3.5 gives 1 for
            // stars 0–2, 0.5 for star 3 and 0 for star 4.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                canvas.save();
                // Clipping to the covered width colours the left part of the star, such as the
                // left half for 0.5.
                canvas.clipRect(left, 0, left + size * fill, size);
                paint.setColor(fullColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star (ten corners, the inner ones at 0.382 of the outer radius), first point
     * up; FivePointedStarView draws the same shape.
     */
    static void buildStar(Path star, float cx, float cy, float outer) {
        float inner = outer * 0.382f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            // The points are 36° apart, starting at −90°, which is straight up in screen
            // coordinates. Even indices are outer points and odd indices are the inner corners
            // between them.
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
