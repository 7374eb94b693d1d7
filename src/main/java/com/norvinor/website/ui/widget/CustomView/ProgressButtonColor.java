/*
 * Draws the whole button itself behind the TextView text: a pill or rounded rectangle whose look
 * depends on mState. States 0 and 3 are drawn solid, state 4 as an outline, and states 1 and 2 as
 * a grey track with a coloured part that grows as progress runs from mMinProgress to mMaxProgress.
 * setState and setTextCoverColor recolour the text through applyTextColor. In the progress states
 * the text is drawn twice: once in mTextColor, then clipped to the filled width in
 * mTextCoverColor, so each letter is coloured by whatever lies beneath it.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.norvinor.website.settings.AppPreferences;

/**
 * The download button: a rounded button whose text is the current action ("下载", "打开" ...) and
 * which fills from left to right with the download progress.
 * States: 0 normal (filled), 1 downloading (progress with percent text), 2 paused (progress kept,
 * text set by the caller), 3 finished (filled), 4 hollow (outlined in the theme colour).
 */
public class ProgressButtonColor extends AppCompatTextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_FINISH = 3;
    public static final int STATE_HOLLOW = 4;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    protected int mBackgroundColor;
    protected int mBackgroundSecondColor;
    /**
     * This is the text colour from the layout, captured before applyTextColor overrides it. It is
     * used for the part of the text that sits on the grey track.
     */
    protected int mTextColor;
    protected int mTextCoverColor = Color.WHITE;
    /**
     * A negative value means "use half the height", which gives fully round ends.
     */
    protected float mButtonRadius = -1;
    /**
     * This value always lies between mMinProgress and mMaxProgress, as of the last setProgress
     * call.
     */
    protected float mProgress;
    protected float mMinProgress = 0;
    protected float mMaxProgress = 100;
    protected int mState = STATE_NORMAL;
    protected boolean mShowBorder = true;

    public ProgressButtonColor(Context context) {
        this(context, null);
    }

    public ProgressButtonColor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ProgressButtonColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundColor = AppPreferences.getSkinColorValue();
        mBackgroundSecondColor = Color.parseColor("#e0e0e0");
        // This must come before applyTextColor. Otherwise, in the normal state, the cover colour
        // (white) would be captured as the layout text colour.
        mTextColor = getCurrentTextColor();
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        // Sets the starting text colour for STATE_NORMAL, which is mTextCoverColor.
        applyTextColor();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Setting the same state again is skipped, so nothing is recoloured or redrawn.
        if (mState != state) {
            mState = state;
            applyTextColor();
            invalidate();
        }
    }

    public String getCurrentText() {
        return getText().toString();
    }

    public void setCurrentText(CharSequence text) {
        setText(text == null ? "" : text);
    }

    /**
     * Sets the progress only (clamped to min..max), keeping the text.
     */
    public void setProgress(float progress) {
        // For example, with min 0 and max 100, a value of 150 becomes 100 and −5 becomes 0.
        mProgress = Math.max(mMinProgress, Math.min(mMaxProgress, progress));
        invalidate();
    }

    /**
     * Sets the progress and shows it after the given text, e.g. ("", 25) shows "25%" and
     * ("解压中", 40.5) shows "解压中40.5%". Below the minimum it is the minimum, at or past the
     * maximum it is the maximum.
     */
    public void setProgressText(String text, float progress) {
        setProgress(progress);
        float shown = mProgress;
        // Whole values print with no decimals (25 → "25"). Any other value prints with one decimal
        // in US format (33.333 → "33.3"), so the separator is always a dot.
        String number = shown == (int) shown ? String.valueOf((int) shown) : String.format(java.util.Locale.US, "%.1f", shown);
        setCurrentText((text == null ? "" : text) + number + "%");
    }

    public void setProgressText(String text, long progress) {
        setProgressText(text, (float) progress);
    }

    public void setMaxProgress(int maxProgress) {
        // The current mProgress is not clamped again here. The new limit only applies from the
        // next setProgress call, though onDraw uses it straight away.
        mMaxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        mMinProgress = minProgress;
    }

    public void setButtonRadius(float radius) {
        mButtonRadius = radius;
        invalidate();
    }

    /**
     * Colour of the filled part (normal/finished background and the progress).
     */
    public void setmBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    /**
     * Colour of the part the progress has not reached yet.
     */
    public void setmBackgroundSecondColor(int color) {
        mBackgroundSecondColor = color;
        invalidate();
    }

    /**
     * Progress colour and track colour together.
     */
    public void setColors(int progressColor, int progressBackgroundColor) {
        mBackgroundColor = progressColor;
        mBackgroundSecondColor = progressBackgroundColor;
        invalidate();
    }

    /**
     * Colour of the text where it lies on the filled part.
     */
    public void setTextCoverColor(int color) {
        mTextCoverColor = color;
        applyTextColor();
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        mShowBorder = showBorder;
        invalidate();
    }

    private boolean isFilled() {
        return mState == STATE_NORMAL || mState == STATE_FINISH;
    }

    private void applyTextColor() {
        int color;
        if (mState == STATE_HOLLOW) {
            // In the hollow state the text takes the outline colour, which is read from the
            // preferences on every call.
            color = AppPreferences.getSkinColorValue();
        } else if (isFilled()) {
            color = mTextCoverColor;
        } else {
            color = mTextColor;
        }
        // Calls setTextColor only when the colour actually changes, so repeated state updates do
        // not cause extra text redraws.
        if (getCurrentTextColor() != color) {
            super.setTextColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Here the user-set radius takes priority; otherwise the result is a pill shape. A 40 px
        // tall button gets radius 20.
        float radius = mButtonRadius >= 0 ? mButtonRadius : getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        backgroundPaint.setStyle(Paint.Style.FILL);
        if (mState == STATE_HOLLOW) {
            float stroke = getResources().getDisplayMetrics().density;
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(stroke);
            backgroundPaint.setColor(AppPreferences.getSkinColorValue());
            // The rectangle is shrunk by half the stroke so the whole outline falls inside the
            // view instead of losing half of it at the edges. rect is reset at the top of every
            // draw, so this inset does not build up.
            rect.inset(stroke / 2, stroke / 2);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            super.onDraw(canvas);
            return;
        }
        if (isFilled()) {
            backgroundPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            super.onDraw(canvas);
            return;
        }
        // Downloading or paused: the track, then the progress over it, clipped to the rounded shape.
        backgroundPaint.setColor(mBackgroundSecondColor);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // A zero or negative range draws no fill, which also avoids dividing by zero.
        float range = mMaxProgress - mMinProgress;
        // For example, a width of 200 with min 0, max 100 and progress 25 gives fillWidth 50.
        float fillWidth = range <= 0 ? 0 : getWidth() * (mProgress - mMinProgress) / range;
        if (fillWidth > 0) {
            canvas.save();
            // The full rounded shape is drawn but clipped to the progress width, so the filled
            // part keeps the rounded left end and has a straight right edge.
            canvas.clipRect(0, 0, fillWidth, getHeight());
            backgroundPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            canvas.restore();
        }
        if (mShowBorder) {
            float stroke = getResources().getDisplayMetrics().density;
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(stroke);
            backgroundPaint.setColor(mBackgroundColor);
            // This is the same half-stroke inset used for the hollow outline. It comes after both
            // fills, so those still cover the full view.
            rect.inset(stroke / 2, stroke / 2);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        }
        // The normal TextView draw puts the whole text in its current colour, which is mTextColor
        // in these states.
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (fillWidth > 0 && layout != null) {
            // The text again, in the cover colour, where the progress lies under it.
            canvas.save();
            canvas.clipRect(0, 0, fillWidth, getHeight());
            // Moves to where TextView itself places its layout, so the recoloured text lands
            // exactly on top of the first pass.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + getTextOffsetY(layout));
            int old = getPaint().getColor();
            getPaint().setColor(mTextCoverColor);
            layout.draw(canvas);
            // The shared text paint gets its old colour back; otherwise the next normal text draw
            // would use the cover colour.
            getPaint().setColor(old);
            canvas.restore();
        }
    }

    /**
     * Works out the vertical offset that the view's gravity gives the text layout inside the
     * padding. For example, with 40 px available, a 20 px layout and CENTER_VERTICAL, the offset
     * is 10. The result is never negative, and top gravity returns 0.
     */
    private int getTextOffsetY(Layout layout) {
        int available = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.CENTER_VERTICAL) {
            return Math.max(0, (available - layout.getHeight()) / 2);
        } else if (gravity == Gravity.BOTTOM) {
            return Math.max(0, available - layout.getHeight());
        }
        return 0;
    }
}
