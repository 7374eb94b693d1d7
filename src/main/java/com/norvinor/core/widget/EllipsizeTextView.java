package com.norvinor.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * A TextView that ends its text with "…" when it runs past maxLines, keeping the spans of the
 * text it shows (the platform's ellipsize does not for multi-line, spanned text).
 */
public class EllipsizeTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxLines = getMaxLines();
        Layout layout = getLayout();
        if (layout == null || fullText == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE
                || layout.getLineCount() <= maxLines) {
            return;
        }
        int lineStart = layout.getLineStart(maxLines - 1);
        int end = Math.min(layout.getLineEnd(maxLines - 1), fullText.length());
        float width = layout.getWidth();
        while (end > lineStart && (fullText.charAt(end - 1) == '\n'
                || getPaint().measureText(fullText.subSequence(lineStart, end) + ELLIPSIS) > width)) {
            end--;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText, 0, end).append(ELLIPSIS);
        settingEllipsized = true;
        try {
            setText(shown);
        } finally {
            settingEllipsized = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
