/*
 * Stand-in for IndicatorSeekBar 2.x (com.warkiz.widget.IndicatorSeekBar, not on Maven Central): a
 * seek bar drawn in code (background track, progress track, round thumb) with an indicator above
 * the thumb showing the progress (or the text of setIndicatorTextFormat with ${PROGRESS} replaced).
 * Integer progress between min and max, set by touch.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private static final String FORMAT_PROGRESS = "${PROGRESS}";

    private float max = 100;
    private float min = 0;
    private float progress = 0;
    private int indicatorType = IndicatorType.ROUNDED_RECTANGLE;
    private int indicatorColor;
    private int indicatorTextColor;
    private float indicatorTextSize;
    private int trackProgressColor;
    private float trackProgressSize;
    private int trackBackgroundColor;
    private float trackBackgroundSize;
    private int thumbColor;
    private float thumbRadius;
    private String indicatorTextFormat;
    private boolean indicatorStay;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IndicatorSeekBar(Context context) {
        this(new Builder(context));
    }

    /**
     * Ignores attrs, so a seek bar inflated from XML always gets the Builder defaults (range 0 to
     * 100, progress 0, pink track and thumb). The library instead reads the range, colours and
     * indicator settings from the view's XML attributes.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        apply(new Builder(context));
    }

    IndicatorSeekBar(Builder builder) {
        super(builder.context);
        apply(builder);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private void apply(Builder b) {
        max = b.max;
        min = b.min;
        if (min > max) min = max;
        progress = clamp(b.progress);
        indicatorType = b.indicatorType;
        indicatorColor = b.indicatorColor;
        indicatorTextColor = b.indicatorTextColor;
        indicatorTextSize = sp(b.indicatorTextSizeSp);
        trackProgressColor = b.trackProgressColor;
        trackProgressSize = dp(b.trackProgressSizeDp);
        trackBackgroundColor = b.trackBackgroundColor;
        trackBackgroundSize = dp(b.trackBackgroundSizeDp);
        thumbColor = b.thumbColor;
        thumbRadius = dp(7);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    /** The progress, rounded to a whole number. */
    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    /** The indicator's text; ${PROGRESS} in it is replaced by the progress. */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    void setIndicatorStayAlways(boolean stay) {
        indicatorStay = stay;
        requestLayout();
    }

    String getIndicatorText() {
        String value = String.valueOf(getProgress());
        if (indicatorTextFormat == null) return value;
        return indicatorTextFormat.replace(FORMAT_PROGRESS, value);
    }

    private float indicatorHeight() {
        if (indicatorType == IndicatorType.NONE) return 0;
        textPaint.setTextSize(indicatorTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (fm.descent - fm.ascent) + dp(8) + dp(6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(thumbRadius * 2 + dp(8) + (indicatorStay ? indicatorHeight() : 0))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) dp(200), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        float range = max - min;
        float fraction = range <= 0 ? 0 : (progress - min) / range;
        return trackLeft() + (trackRight() - trackLeft()) * fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() - getPaddingBottom() - thumbRadius - dp(4);
        float x = thumbX();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(trackBackgroundSize);
        paint.setColor(trackBackgroundColor);
        canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, paint);
        paint.setStrokeWidth(trackProgressSize);
        paint.setColor(trackProgressColor);
        canvas.drawLine(trackLeft(), centerY, x, centerY, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, centerY, thumbRadius, paint);

        if (indicatorType != IndicatorType.NONE && (indicatorStay || isPressed())) {
            textPaint.setTextSize(indicatorTextSize);
            textPaint.setColor(indicatorTextColor);
            String text = getIndicatorText();
            float textWidth = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float boxHeight = (fm.descent - fm.ascent) + dp(8);
            float bottom = centerY - thumbRadius - dp(6);
            rect.set(x - textWidth / 2 - dp(6), bottom - boxHeight, x + textWidth / 2 + dp(6), bottom);
            paint.setColor(indicatorColor);
            float corner = indicatorType == IndicatorType.RECTANGLE ? 0 : dp(indicatorType == IndicatorType.CIRCULAR_BUBBLE ? 12 : 4);
            canvas.drawRoundRect(rect, corner, corner, paint);
            canvas.drawText(text, x, rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float touchX) {
        float width = trackRight() - trackLeft();
        float fraction = width <= 0 ? 0 : (touchX - trackLeft()) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        progress = clamp(Math.round(min + (max - min) * fraction));
        invalidate();
    }
}
