/*
 * Renders a TagItem as text inside a rounded, stroked border, with the text and the border sharing
 * one color that setBorderColor can change. getSize derives the text size once, as the paint size
 * minus 4sp, and stores measuredWidth including both margins. draw then uses that width for
 * centering and for the border's width. The border is painted with a private Paint, so the stroke
 * settings stay off the paint passed in.
 */
package com.chinalwb.are.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import com.chinalwb.are.model.ContentItem;
import com.chinalwb.are.model.TagItem;
import com.chinalwb.are.support.CommonUtils;

public class TagSpan extends ReplacementSpan implements MarkupSource {

    private int measuredWidth;

    private int marginX;
    private int paddingX;

    private float radius;

    @ColorInt
    private int borderColor;
    private int backgroundColor;

    private int strokeWidth;

    /**
     * Separate paint used only for the border; draw reconfigures it on each call.
     */
    private Paint paint;

    private ContentItem item;

    private float textSize;

    public TagSpan(ContentItem item) {
        this.item = item;
        paint = new Paint();
        paddingX = CommonUtils.dpToPx(2);
        marginX = CommonUtils.dpToPx(5);
        radius = CommonUtils.dpToPx(5);
        strokeWidth = CommonUtils.dpToPx(1);

        // Text and border start as the same gray; setBorderColor changes both together.
        borderColor = backgroundColor = Color.parseColor("#f4f4f4");
    }

    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        backgroundColor = borderColor;
    }

    public String getTagName () {
        return item instanceof TagItem ? ((TagItem) item).getTitle() : "";
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {

        if (textSize == 0) {
            textSize = computeTextSize(paint);
        }
        paint.setTextSize(textSize);

        paint.setColor(backgroundColor);
        String textToDraw = text.subSequence(start, end).toString();
        // Centers the text across measuredWidth plus both paddings; for example, a measured width
        // of 100, padding of 4 on each side and a text width of 70 give x+19, which is then
        // shifted right by strokeWidth.
        float textLeft = x + (measuredWidth + paddingX + paddingX - paint.measureText(textToDraw)) / 2;
        // the text baseline is raised by the stroke width; the border is placed around it
        float baseline = y - strokeWidth;
        canvas.drawText(text, start, end, textLeft + strokeWidth, baseline, paint);

        this.paint.setAntiAlias(true);
        this.paint.setColor(borderColor);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);

        // The border starts after the stroke and the left padding and is measuredWidth minus one
        // stroke wide. It wraps the ascent-to-descent band of the raised baseline, with one stroke
        // of slack above and below.
        float rectLeft = x + strokeWidth + paddingX;
        float rectRight = rectLeft + measuredWidth - strokeWidth;
        float rectTop = baseline + paint.ascent() - strokeWidth;
        float rectBottom = baseline + paint.descent() + strokeWidth;
        RectF rect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawRoundRect(rect, radius, radius, this.paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        if (textSize == 0) {
            textSize = computeTextSize(paint);
        }

        paint.setTextSize(textSize);
        measuredWidth = (int) paint.measureText(text, start, end);

        // measuredWidth keeps the margins, and the reported width adds one stroke and both
        // paddings; for example, 60 + 10 + 10 = 80, then 80 + 2 + 4 + 4 = 90.
        measuredWidth = measuredWidth + marginX + marginX;
        return measuredWidth + strokeWidth + paddingX + paddingX;
    }

    private float computeTextSize(Paint paint) {
        return paint.getTextSize() - CommonUtils.spToPx(4);
    }

    @Override
    public String toMarkup() {
        String markup = "";
        if (item instanceof TagItem) {
            markup = "[Tag]" + ((TagItem) item).getTitle() + "[/Tag]";
        }
        return markup;
    }
}
