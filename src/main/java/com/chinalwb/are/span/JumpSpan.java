/*
 * Draws the jump item's text in one color between two horizontal margins. getSize sets the text
 * size and stores the width that draw later centers the text in. toMarkup emits a [jump] tag only
 * for a JumpItem and returns an empty string otherwise.
 */
package com.chinalwb.are.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.chinalwb.are.model.ContentItem;
import com.chinalwb.are.model.JumpItem;
import com.chinalwb.are.support.CommonUtils;

public class JumpSpan extends ReplacementSpan implements MarkupSource {

    /**
     * Text width from the last getSize call, excluding margins; draw depends on it being current.
     */
    private int measuredWidth;

    private int horizontalMargin;

    @ColorInt
    private int color;

    private ContentItem item;

    private int textSize;

    public JumpSpan(ContentItem item) {
        this.item = item;
        horizontalMargin = CommonUtils.dpToPx(5);
        color = Color.parseColor("#5d9cec");
        textSize = CommonUtils.dpToPx(12);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {

        paint.setColor(color);

        String textToDraw = text.subSequence(start, end).toString();
        // Centering term plus the left margin; for example, a width of 80, a text width of 80 and
        // a margin of 10 draw the text at x+10.
        float textLeft = x + (measuredWidth - paint.measureText(textToDraw)) / 2;
        canvas.drawText(text, start, end, textLeft + horizontalMargin, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {

        paint.setTextSize(textSize);

        measuredWidth = (int) paint.measureText(text, start, end);
        // The reserved width is the text width plus a margin on each side; for example, 80 + 2*10
        // = 100.
        return measuredWidth + 2 * horizontalMargin;
    }

    @Override
    public String toMarkup() {

        String markup = "";
        if (item instanceof JumpItem) {
            JumpItem jumpItem = (JumpItem) item;

            StringBuilder markupBuilder = new StringBuilder();
            markupBuilder.append("[jump jumptype=").append(jumpItem.getJumpType());
            // The id is optional: jumptype 2 with id 0 yields [jump jumptype=2]title[/jump], while
            // id 5 adds id=5.
            if (jumpItem.getJumpId() > 0) {
                markupBuilder.append(" id=").append(jumpItem.getJumpId());
            }
            markupBuilder.append("]");

            markupBuilder.append(jumpItem.getTitle());

            markupBuilder.append("[/jump]");

            markup = markupBuilder.toString();
        }

        return markup;
    }
}
