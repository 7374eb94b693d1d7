/*
 * Draws a round progress ring behind and around a text view's text, and advances it one step at a
 * time on the view's own message queue. start() resets the count and posts the first step. Each
 * step moves progress by 1, reports it, redraws, and posts itself again after timeMillis / 100,
 * until progress leaves 0..100; then progress is clamped back and the chain ends. stop() and
 * detaching remove the pending step. onDraw paints the inner disc, the outline, the text and then
 * the arc.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A round countdown: a filled inner circle with the text (e.g. "跳过") and an arc around it that
 * runs from 0 to 100 (COUNT) or from 100 to 0 (COUNT_BACK) over the set time. The listener gets
 * each step as (what, progress).
 */
public class CircleProgressbar extends AppCompatTextView {

    /**
     * COUNT starts at 0 and climbs; COUNT_BACK starts at 100 and falls.
     */
    public enum ProgressType {
        COUNT, COUNT_BACK
    }

    public interface ProgressListener {
        /**
         * what is the value given to setProgressListener, passed back unchanged with each step.
         */
        void progressUpdate(int what, int progress);
    }

    /**
     * One paint is reused for all the shapes; its style, colour and width are set before each one.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int outLineColor = Color.BLACK;
    /**
     * Widths are in pixels.
     */
    private int outLineWidth = 2;
    private int inCircleColor = Color.parseColor("#505559");
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private ProgressType progressType = ProgressType.COUNT;
    private long timeMillis = 3000;
    /**
     * Kept within 0..100 between steps.
     */
    private int progress;
    private int listenerWhat;
    private ProgressListener progressListener;
    private boolean running;

    private final Runnable progressStep = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending copy of this step, so only one chain of steps runs.
            removeCallbacks(this);
            if (progressType == ProgressType.COUNT) {
                progress += 1;
            } else {
                progress -= 1;
            }
            // With COUNT the listener sees 1 up to 100, and with COUNT_BACK it sees 99 down to 0;
            // the step past the end is not reported.
            if (progress >= 0 && progress <= 100) {
                if (progressListener != null) {
                    progressListener.progressUpdate(listenerWhat, progress);
                }
                invalidate();
                // The default 3000 ms gives 30 ms per step; below 100 ms the integer division
                // yields 0, and steps follow each other without delay.
                postDelayed(this, timeMillis / 100);
            } else {
                // 101 in COUNT, or -1 in COUNT_BACK, is clamped back to the end value.
                progress = Math.max(0, Math.min(100, progress));
                running = false;
            }
        }
    };

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Text set in the layout is kept; only an empty text gets the default.
        if (getText() == null || getText().length() == 0) {
            setText("跳过");
        }
        resetProgress();
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType type) {
        progressType = type;
        // Moves progress to the start value of the new type; a chain that is already running is
        // not stopped.
        resetProgress();
        invalidate();
    }

    /**
     * How long the arc takes from one end to the other.
     */
    public void setTimeMillis(long timeMillis) {
        // Only the delay of later steps changes.
        this.timeMillis = timeMillis;
        invalidate();
    }

    public void setProgressListener(int what, ProgressListener listener) {
        this.listenerWhat = what;
        this.progressListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Starts (again) from the beginning.
     */
    public void start() {
        // Removing any pending step first makes a second start restart the count instead of
        // running two chains.
        stop();
        resetProgress();
        running = true;
        post(progressStep);
    }

    public void stop() {
        running = false;
        removeCallbacks(progressStep);
    }

    private void resetProgress() {
        progress = progressType == ProgressType.COUNT ? 0 : 100;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so that no step runs after the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the shorter side and is centred, so a 200 x 100 view gets a radius of
        // 50.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float outerRadius = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        // The disc ends where the outline begins, so the disc does not paint over the outline.
        canvas.drawCircle(cx, cy, outerRadius - outLineWidth, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        // A stroke is centred on its path, so a radius of outerRadius - outLineWidth / 2 keeps the
        // whole outline inside the view.
        canvas.drawCircle(cx, cy, outerRadius - outLineWidth / 2f, paint);
        // The text is drawn after the disc and outline but under the arc.
        super.onDraw(canvas);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float inset = progressLineWidth / 2f + outLineWidth;
        arcBounds.set(cx - outerRadius + inset, cy - outerRadius + inset, cx + outerRadius - inset, cy + outerRadius - inset);
        // Sweeps clockwise from the top; a progress of 25 gives 90 degrees.
        canvas.drawArc(arcBounds, -90, 360 * progress / 100f, false, paint);
    }
}
