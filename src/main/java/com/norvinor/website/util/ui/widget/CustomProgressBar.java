/*
 * Draws a horizontal bar inside an image view: an optional full-width track with a thumb image,
 * then a fill sized as a percentage of the inner width. Colors are kept as separate r, g, b
 * components, refreshed by updateProgressRgb and updateSecondaryRgb. Drawing uses those components
 * with alpha forced to 255. The setters choose what shows: setProgress hides the track,
 * setmSecondProgress shows the track with an empty fill, and setProgressValues sets both; each one
 * triggers a redraw. Nothing is painted unless the view has an image drawable, and that drawable
 * itself is not drawn here.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;

public class CustomProgressBar extends AppCompatImageView {

    private int progress = 0;
    private int secondaryProgress = 0;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final RectF rect = new RectF();//矩形

    private Drawable thumbDrawable;
    private int cornerRadius;//圆角
    private int progressRgb[];//颜色
    private int secondaryRgb[];//颜色
    /**
     * Track color, read from R.color.black_staight once in the constructor.
     */
    private final int defaultColor;//颜色
    private int color;//颜色
    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        int n = a.getIndexCount();
        // The skin color is the fallback when the layout gives no progress color.
        color = AppPreferences.getSkinColorValue();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 1://进度颜色
                    color = a.getColor(1, AppPreferences.getSkinColorValue());
                    break;
                case 5://滑块图片
                    thumbDrawable = a.getDrawable(attr);
                    break;
                case 2://圆角
                    cornerRadius = a.getInt(2, 0);
                    break;
            }
        }
        // Uses the color just resolved. defaultColor is assigned only after this call, and is
        // converted next because updateSecondaryRgb reads it.
        updateProgressRgb();
        defaultColor = getResources().getColor(R.color.black_staight);
        updateSecondaryRgb();
        a.recycle();
    }

    private void updateSecondaryRgb() {
        int color = this.defaultColor;
        // Alpha is dropped here. Example: 0xFF3366CC gives r 51, g 102, b 204.
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;
        secondaryRgb = new int[]{r, g, b};
    }

    /**
     * progress is a percentage of the inner width and is used unclamped. secondaryProgress only
     * needs to be positive to show the track.
     */
    public void setProgressValues(int progress, int secondaryProgress) {
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        int left = this.getPaddingLeft();

        int realWidth = width - left - this.getPaddingRight();
        int realHeight = height - this.getPaddingTop() - this.getPaddingBottom();
        Drawable drawable = getDrawable();
        // The drawable acts only as a switch, since super.onDraw is not called.
        if (drawable != null) {
            float startX;
            // The track needs both a thumb image and a positive secondary progress.
            if (thumbDrawable != null && secondaryProgress > 0) {
                paint.reset();
                path.reset();
                paint.setAntiAlias(true);
                paint.setARGB(255, secondaryRgb[0], secondaryRgb[1], secondaryRgb[2]);

                // startX holds the top padding and serves as the top edge, so the shape spans the
                // padded area vertically.
                startX = this.getPaddingTop();
                float endX = left + realWidth;
                float endY = realHeight + startX;
                // A non-positive radius draws a plain closed rectangle path; otherwise a filled
                // rounded rectangle is drawn.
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
                canvas.translate(left, this.getPaddingTop());
                // The thumb is drawn at its intrinsic size at the top-left of the padded area, not
                // at the progress position.
                thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
                thumbDrawable.draw(canvas);
                canvas.restore();
            }

            // Paint and path are reset so that the track's settings do not carry into the fill.
            paint.reset();
            path.reset();
            paint.setAntiAlias(true);
            paint.setARGB(255, progressRgb[0], progressRgb[1], progressRgb[2]);

            startX = this.getPaddingTop();
            // Integer arithmetic: progress 50 over realWidth 301 gives 150. endX is measured from
            // left, like the track above.
            float endX = left + progress * realWidth / 100;
            // The bottom edge includes the top padding, like the track above.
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
            canvas.translate(left, this.getPaddingTop());
            canvas.restore();

        }
    }

    /**
     * Changes only the fill color; the track color stays fixed.
     */
    public void setColor(int color) {
        this.color = color;
        updateProgressRgb();
        invalidate();
    }

    private void updateProgressRgb() {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;
        progressRgb = new int[]{r, g, b};
    }

    /**
     * Zeroing secondaryProgress hides both the track and the thumb.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.secondaryProgress = 0;
        invalidate();
    }

    /**
     * The track shows at full width while the fill gets zero width.
     */
    public void setmSecondProgress(int mSecondProgress) {
        this.progress = 0;
        this.secondaryProgress = mSecondProgress;
        invalidate();
    }
}
