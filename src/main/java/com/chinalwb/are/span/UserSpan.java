/*
 * Draws a user mention in a fixed color with a horizontal margin on each side, and writes a
 * UserItem as [user=id]title[/user]. getSize applies the text size and records the width that draw
 * centers the text in, so it must run first. Other item types yield empty markup.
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
import com.chinalwb.are.model.UserItem;
import com.chinalwb.are.support.CommonUtils;

public class UserSpan extends ReplacementSpan implements MarkupSource {

    /**
     * Text width from the latest getSize call, without margins.
     */
    private int measuredWidth;

    private int horizontalMargin;

    @ColorInt
    private int color;

    private ContentItem item;

    private int textSize;

    public UserSpan(ContentItem item) {
        this.item = item;
        horizontalMargin = CommonUtils.dpToPx(5);
        color = Color.parseColor("#5d9cec");
        textSize = CommonUtils.dpToPx(12);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {

        paint.setColor(color);

        String textToDraw = text.subSequence(start, end).toString();
        // The offset centers the text in measuredWidth, then the left margin is added; for
        // example, a measured width of 90, a text width of 90 and a margin of 10 give x+10.
        float textLeft = x + (measuredWidth - paint.measureText(textToDraw)) / 2;
        canvas.drawText(text,start,end,textLeft + horizontalMargin, y, paint);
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
        if (item instanceof UserItem) {
            UserItem userItem = (UserItem) item;
            // Id 12 with the title abc gives [user=12]abc[/user]; the title is written without the
            // @ prefix.
            markup = "[user=" + userItem.getId() + "]" + userItem.getTitle() + "[/user]";
        }

        return markup;
    }
}
