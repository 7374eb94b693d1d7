/*
 * Draws the text of a floor-reference item in one flat color with a margin on each side, replacing
 * the text's own styling, and writes a TopicCommentItem as a [storey] tag. getSize must run before
 * draw, because it sets the paint's text size and records the measured width that draw uses to
 * center the text. Items of any other type yield empty markup.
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
import com.chinalwb.are.model.TopicCommentItem;
import com.chinalwb.are.support.CommonUtils;

public class CommentSpan extends ReplacementSpan implements MarkupSource {

    /**
     * Width of the spanned text alone, excluding margins; getSize writes it and draw reads it.
     */
    private int measuredWidth;

    private int horizontalMargin;

    @ColorInt
    private int color;

    private ContentItem item;

    private int textSize;

    public CommentSpan(ContentItem item) {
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
        // Centering offset inside measuredWidth plus the left margin; for example, a measured
        // width of 100, a text width of 90 and a margin of 10 put the text at x+15.
        float textLeft = x + (measuredWidth - paint.measureText(textToDraw)) / 2;
        canvas.drawText(text, start, end, textLeft + horizontalMargin, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {

        paint.setTextSize(textSize);

        measuredWidth = (int) paint.measureText(text, start, end);
        return measuredWidth + 2 * horizontalMargin;
    }

    @Override
    public String toMarkup() {

        String markup = "";
        if (item instanceof TopicCommentItem) {
            TopicCommentItem topicCommentItem = (TopicCommentItem) item;

            StringBuilder markupBuilder = new StringBuilder();
            markupBuilder.append("[storey number=").append(topicCommentItem.getFloorNumber());
            // A zero or negative id is left out, so floor 3 with id 0 gives [storey
            // number=3]title[/storey].
            if (topicCommentItem.getCommentId() > 0) {
                markupBuilder.append(" id=").append(topicCommentItem.getCommentId());
            }
            markupBuilder.append("]");

            markupBuilder.append(topicCommentItem.getTitle());

            markupBuilder.append("[/storey]");

            markup = markupBuilder.toString();
        }

        return markup;
    }
}
