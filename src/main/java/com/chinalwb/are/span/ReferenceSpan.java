/*
 * Draws a reference item as text on a rounded light-gray box, using the link color for a LinkItem
 * and the reference color for any other item. Game, subject, link and topic items are written out
 * in their bracketed forms. The text size is derived once, on the first getSize call, as the paint
 * size minus 4sp, and then kept. getSize also stores the box width that draw reads, so it must run
 * first; item types other than these four give empty markup.
 */
package com.chinalwb.are.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import com.chinalwb.are.Constants;
import com.chinalwb.are.model.ContentItem;
import com.chinalwb.are.model.GameItem;
import com.chinalwb.are.model.LinkItem;
import com.chinalwb.are.model.SubjectItem;
import com.chinalwb.are.model.TopicItem;
import com.chinalwb.are.support.CommonUtils;

/**
 * 索引
 * <p>
 * 1. 专题：[album]专题id_专题名称[/album]
 * 2. 应用：[app]应用id_应用名称[/app]
 * 3. 帖子：[Topic id="1" emotion="1"]哈[/Topic]
 * 4. 链接：[url=链接地址]链接名称[/url]
 */
public class ReferenceSpan extends ReplacementSpan implements MarkupSource {

    /**
     * Raw pixel gap outside the box on each side; unlike the other spacings, it is not converted
     * from dp.
     */
    private int padding = 5;
    private int backgroundColor, textColor;
    private float textSize;
    private int textWidth;
    private float radius = 6f;
    private RectF rect;

    private int horizontalPadding;
    private int verticalOffset;

    private ContentItem item;

    public ReferenceSpan(ContentItem item) {
        this.item = item;
        backgroundColor = Color.parseColor("#f4f4f4");
        textColor = (item instanceof LinkItem) ? Constants.COLOR_LINK : Constants.COLOR_REFERENCE;
        rect = new RectF();

        verticalOffset = CommonUtils.dpToPx(2);
        horizontalPadding = CommonUtils.dpToPx(10);
    }

    private float computeTextSize(Paint paint) {
        return paint.getTextSize() - CommonUtils.spToPx(4);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Zero means the size is not yet derived, and the value from the first paint seen is kept
        // for every later call; for example, if 4sp is 8px, a 40px paint gives 32px.
        if (textSize == 0) {
            textSize = computeTextSize(paint);
        }

        paint.setTextSize(textSize);
        textWidth = (int) paint.measureText(text, start, end);
        // textWidth becomes the box width, which is the text plus the horizontal padding on both
        // sides; with 20px padding, 60 + 20 + 20 = 100, and the reported size adds the 5px gaps to
        // give 110.
        textWidth = textWidth + horizontalPadding + horizontalPadding;

        return textWidth + padding + padding;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {

        canvas.save();

        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        float rectLeft = x + padding;
        float rectRight = rectLeft + textWidth;
        // The box reaches from the ascent, raised by twice verticalOffset, down to the descent, so
        // it covers the text, which is drawn verticalOffset higher.
        float rectTop = y + paint.ascent() - verticalOffset - verticalOffset;
        float rectBottom = y + paint.descent();
        rect.set(rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        if (textSize == 0) {
            textSize = computeTextSize(paint);
        }

        paint.setColor(textColor);
        String textToDraw = text.subSequence(start, end).toString();
        // Centers the text over the whole reported width, which is the box plus both gaps.
        float textLeft = x + (textWidth + padding + padding - paint.measureText(textToDraw)) / 2;
        canvas.drawText(text, start, end, textLeft, y - verticalOffset, paint);

        canvas.restore();
    }

    // 专题：[album]专题id_专题名称[/album]
    // 应用：[app]应用id_应用名称[/app]
    // 帖子：[Topic id="1" emotion="1"]哈[/Topic]
    // 链接：[url=链接地址]链接名称[/url]
    @Override
    public String toMarkup() {
        String markup = "";
        // SubjectItem is written with its title prefix stripped, so id 9 gives
        // [album]9_name[/album].
        if (item instanceof GameItem) {
            markup = "[app]" + ((GameItem) item).getId() + "_" + ((GameItem) item).getTitle() + "[/app]";
        } else if (item instanceof SubjectItem) {
            markup = "[album]" + ((SubjectItem) item).getId() + "_" + ((SubjectItem) item).getSubjectTitle() + "[/album]";
        } else if (item instanceof LinkItem) {
            markup = "[url=" + ((LinkItem) item).getLink() + "]" + ((LinkItem) item).getTitle() + "[/url]";
        } else if (item instanceof TopicItem) {
            markup = "[Topic id=\"" + ((TopicItem) item).getTopicId() + "\" emotion=\"" + ((TopicItem) item).getEmotion()
                    + "\"]" + ((TopicItem) item).getTitle() + "[/Topic]";
        }
        return markup;
    }
}
