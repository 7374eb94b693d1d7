/*
 * Keeps the caller's text in fullText. On every measure it restores that text and lets TextView
 * lay it out. If the text runs past maxLines, it shortens the last allowed line one character at a
 * time until the kept part plus the ellipsis fits the width, then sets that spanned copy and
 * measures again. The settingEllipsized flag marks this internal setText, so the cut copy never
 * replaces fullText.
 */
package com.norvinor.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A TextView that ends its text with "…" (or the set ellipsis) when it runs past maxLines, keeping
 * the spans of the text it shows (the platform's ellipsize does not for multi-line, spanned text),
 * and tells a listener whether the text is folded.
 */
public class EllipsizeTextView extends AppCompatTextView {

    /**
     * Told after each measure whether the text was cut (folded) to fit maxLines.
     */
    public interface OnTextFoldChangedListener {
        void onFoldChanged(boolean isFold);
    }

    private CharSequence ellipsis = "\u2026";
    private OnTextFoldChangedListener onTextFoldChangedListener;

    /**
     * The text a caller last set; the shown text may be a cut copy of it.
     */
    private CharSequence fullText;
    private boolean settingEllipsized;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingEllipsized) {
            fullText = text;
        }
        super.setText(text, type);
    }

    /**
     * What ends a cut text ("…" unless set).
     */
    public void setEllipsizeCharSequence(CharSequence ellipsis) {
        // Null becomes empty, so a cut text then ends without a marker. requestLayout re-runs
        // onMeasure to apply the change.
        this.ellipsis = ellipsis == null ? "" : ellipsis;
        requestLayout();
    }

    public void setOnTextFoldChangedListener(OnTextFoldChangedListener listener) {
        this.onTextFoldChangedListener = listener;
    }

    private void notifyFold(boolean isFold) {
        if (onTextFoldChangedListener != null) {
            onTextFoldChangedListener.onFoldChanged(isFold);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Restoring first means maxLines is judged on the whole text, not on a copy cut earlier,
        // for example at a different width.
        if (fullText != null && !TextUtils.equals(getText(), fullText)) {
            setText(fullText);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxLines = getMaxLines();
        Layout layout = getLayout();
        // Integer.MAX_VALUE is TextView's default of no limit, so nothing is cut.
        if (layout == null || fullText == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE
                || layout.getLineCount() <= maxLines) {
            // A text shown whole is not folded; a cut text was put back to the full text
            // before measuring.
            notifyFold(layout != null && fullText != null && !TextUtils.equals(getText(), fullText));
            return;
        }
        // Only the last allowed line is shortened; the lines before it stay as laid out.
        int lineStart = layout.getLineStart(maxLines - 1);
        // Clamped to fullText's length before indexing into fullText.
        int end = Math.min(layout.getLineEnd(maxLines - 1), fullText.length());
        float width = layout.getWidth();
        // Trailing newlines go first, then one character at a time. Example: with a width of 300
        // px, if the kept part plus the ellipsis measures 320 px, characters are dropped until it
        // measures at most 300 px.
        while (end > lineStart && (fullText.charAt(end - 1) == '\n'
                || getPaint().measureText(fullText.subSequence(lineStart, end) + ellipsis.toString()) > width)) {
            end--;
        }
        // The copy keeps the spans over fullText's first end characters.
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText, 0, end).append(ellipsis);
        settingEllipsized = true;
        try {
            setText(shown);
        } finally {
            settingEllipsized = false;
        }
        // Measured again so that the view's size matches the shortened text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        notifyFold(true);
    }
}
