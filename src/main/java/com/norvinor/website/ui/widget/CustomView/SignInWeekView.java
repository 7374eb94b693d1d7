/*
 * Draws one cell per reward, spread evenly across the width. Each cell has a circle showing
 * "+reward" and a day label underneath. The first signedDays circles are solid skin colour with
 * white text, and the rest are grey outlines. setSignInData copies the list, stores the count,
 * builds a matching content description and invalidates.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The week of daily sign-in rewards: one circle per day with its reward ("+5") and the day below
 * ("第1天"); the days already signed are filled with the theme colour.
 */
public class SignInWeekView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> rewards = new ArrayList<>();
    private int signedDays;

    public SignInWeekView(Context context) {
        this(context, null);
    }

    public SignInWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The reward of each day and how many days are signed.
     */
    public void setSignInData(List<Integer> rewards, int signedDays) {
        this.rewards.clear();
        if (rewards != null) {
            // The rewards are copied, so later changes to the caller's list do not affect the
            // view. A null list leaves it empty, and nothing is drawn.
            this.rewards.addAll(rewards);
        }
        // This is not clamped. A count larger than the list marks every day, and zero or a
        // negative count marks none.
        this.signedDays = signedDays;
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < this.rewards.size(); i++) {
            description.append("第").append(i + 1).append("天 +").append(this.rewards.get(i))
                    .append(i < signedDays ? " 已签到" : "").append('\n');
        }
        // For example, rewards [5, 10] with 1 signed day give "第1天 +5 已签到\n第2天 +10", and trim
        // removes the last newline.
        setContentDescription(description.toString().trim());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 320 x 64 dp. resolveSize still gives way to exact or at-most limits
        // from the parent.
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec), resolveSize((int) (64 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = rewards.size();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cellWidth = getWidth() / (float) count;
        // The radius keeps a 4 dp gap on each side of the cell and is capped at 16 dp. For
        // example, 7 days across 700 px at density 2 gives a 100 px cell and radius min(42, 32) =
        // 32.
        float radius = Math.min(cellWidth / 2f - 4 * density, 16 * density);
        // The circle sits 4 dp below the top. With the numbers above, cy is 40 and the day label's
        // baseline is 40 + 32 + 28 = 100, inside the default height of 128 px.
        float cy = radius + 4 * density;
        int skin = AppPreferences.getSkinColorValue();
        for (int i = 0; i < count; i++) {
            float cx = cellWidth * i + cellWidth / 2f;
            boolean signed = i < signedDays;
            // Both paints are shared by all cells, so their style, size and colour are set again
            // for every cell.
            circlePaint.setStyle(signed ? Paint.Style.FILL : Paint.Style.STROKE);
            circlePaint.setStrokeWidth(density);
            circlePaint.setColor(signed ? skin : Color.parseColor("#cccccc"));
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setTextSize(11 * density);
            textPaint.setColor(signed ? Color.WHITE : Color.parseColor("#666666"));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText("+" + rewards.get(i), cx, cy - (metrics.ascent + metrics.descent) / 2f, textPaint);
            textPaint.setTextSize(10 * density);
            textPaint.setColor(Color.parseColor("#999999"));
            canvas.drawText("第" + (i + 1) + "天", cx, cy + radius + 14 * density, textPaint);
        }
    }
}
