/*
 * Draws a score bar inside an image view: a full-width rounded track in a secondary color, then a
 * fill whose width is a percentage of the inner width. Colors come from the CustomProgressBar
 * styleable, with resource fallbacks. The corner radius is a fixed 8dp converted through
 * DensityUtil. setProgress always turns the track on, while setmSecondProgress shows only the
 * track; both trigger a redraw. The image drawable itself is not painted, because super.onDraw is
 * not called.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norvinor.website.R;
import com.leto.game.base.util.DensityUtil;

public class CustomScoreProgressBar extends AppCompatImageView {
    private int progress = 0;
    private int secondaryProgress = 0;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int progressColor;
    private int secondaryColor;
    private int cornerRadius;//圆角

    public CustomScoreProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScoreProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 3 gives the fill color and index 0 the track color. Missing attributes fall back
        // to R.color.scoreProgress and R.color.shadow.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        progressColor = a.getColor(3, getResources().getColor(R.color.scoreProgress));
        secondaryColor= a.getColor(0, getResources().getColor(R.color.shadow));
        cornerRadius = DensityUtil.dip2px(context, 8f);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        int left = this.getPaddingLeft();

        int realWidth = width - left - this.getPaddingRight();
        int realHeight = height - this.getPaddingTop() - this.getPaddingBottom();
        float startX;
        // Any positive value shows the track; the track's size does not depend on
        // secondaryProgress.
        if (secondaryProgress > 0) {
            paint.reset();
            path.reset();
            paint.setAntiAlias(true);
            paint.setColor(secondaryColor);

            // startX holds the top padding and serves as the top edge. The bottom edge is that
            // value plus the inner height.
            startX = this.getPaddingTop();
            float endX = left + realWidth;
            float endY = realHeight + startX;
            if (cornerRadius <= 0) {
                path.moveTo(left, startX);
                path.lineTo(endX, startX);
                path.lineTo(endX, endY);
                path.lineTo(left, endY);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                rect.set(left, startX, endX, endY);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
            canvas.save();
            canvas.restore();
        }
        // A zero or negative progress draws no fill at all.
        if (progress > 0) {
            paint.reset();
            path.reset();
            paint.setAntiAlias(true);
            paint.setColor(progressColor);

            startX = this.getPaddingTop();
            // Integer percent of inner width, e.g. 75 * 200 / 100 = 150, measured from the left
            // padding.
            float endX = left + progress * realWidth / 100;
            float endY = realHeight + startX;
            if (cornerRadius <= 0) {
                path.moveTo(left, startX);
                path.lineTo(endX, startX);
                path.lineTo(endX, endY);
                path.lineTo(left, endY);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                rect.set(left, startX, endX, endY);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Setting 1 only switches the track on, so the fill always has a track behind it.
        this.secondaryProgress = 1;
        invalidate();
    }

    /**
     * progress 0 makes onDraw skip the fill and draw only the track.
     */
    public void setmSecondProgress(int mSecondProgress) {
        this.progress = 0;
        this.secondaryProgress = mSecondProgress;
        invalidate();
    }
}
