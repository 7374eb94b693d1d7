/*
 * ReplacementSpan that draws the covered text centered inside a rounded outline box of fixed pixel
 * size, or inside a drawable when a background resource id is set. getSize reserves the box width
 * plus side padding on the line, then draw places the box vertically centered on the surrounding
 * text via drawBorder and draws the text inside it with its own centered paint. createTag builds a
 * preset tag sized from dp values and tinted with the skin color from preferences; the setters
 * return this so they can be chained.
 */
package com.norvinor.website.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import com.norvinor.website.AppApplication;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;

public class RoundedBorderSpan extends ReplacementSpan{
    /**
     * 绘制填充内容
     */
    private TextPaint textPaint;

    /**
     * 圆角半径
     */
    private float cornerRadius = 0;

    /**
     * 边框颜色
     */
    @ColorInt
    private int strokeColor;

    /**
     * 边框宽度
     */
    private float strokeWidth;

    /**
     * spans包裹的内容宽度
     */
    private int width;

    /**
     * spans包裹的内容高度
     */
    private int height;

    private Context context;


    @DrawableRes
    private int backgroundResId = 0;

    private int paddingLeft;
    private int paddingRight;

    public RoundedBorderSpan(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;

        // Separate from the paint passed to draw, so text color and size set here do not affect
        // the surrounding text.
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // 此处要居中对齐
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static RoundedBorderSpan createTag(int pos) {
        Context applicationContext = AppApplication.getmApplicationContext();
        // Width grows by 10dp per step of pos over a 10dp base: pos 0 gives 10dp, pos 2 gives
        // 30dp; height is fixed at 15dp.
        RoundedBorderSpan tag = new RoundedBorderSpan(applicationContext,
                (DensityUtils.dpToPx(applicationContext, 10.0F) + pos * DensityUtils.dpToPx(applicationContext, 10.0F)),
                DensityUtils.dpToPx(applicationContext, 15.0F));
        tag.setTextColor(AppPreferences.getSkinColorValue());
        tag.setPaddingRight(DensityUtils.dpToPx(applicationContext, 3.0F));
        tag.setPaddingLeft(DensityUtils.dpToPx(applicationContext, 3.0F));
        tag.setTextSize((float) DensityUtils.spToPx(applicationContext, 10.0F));


        tag.setCornerRadius((float) DensityUtils.dpToPx(applicationContext, 5.0F));
        // Stroke width is in raw pixels, not converted from dp.
        tag.setStrokeWidth(1.0F);
        tag.setStrokeColor(AppPreferences.getSkinColorValue());
        return tag;
    }

    /**
     * 设置圆角半径
     *
     * @param cornerRadius 半径 default is 0
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * 设置边框线宽
     *
     * @param strokeWidth 线宽 default 0
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * 设置边框颜色
     *
     * @param strokeColor 边框颜色
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * 设置填充字体颜色
     *
     * @param color 字体颜色
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        Rect rect = drawBorder(canvas, x, y, paint);

        // 计算文字baseLine
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // With center alignment, x marks the text's middle, so half the box width is added past
        // the left padding; width / 2 is integer division.
        float textX = x + paddingLeft + width / 2;
        // Places the baseline so the ascent-to-descent band is centered in the box: with height
        // 30, ascent -20 and descent 6, it lands at top + 15 + 7 = top + 22.
        float textY = rect.top + height / 2 + (Math.abs(fontMetricsInt.ascent) - fontMetricsInt.descent) / 2;

        // draw fill text
        String tagContent = text.subSequence(start, end).toString();
        canvas.drawText(tagContent, textX, textY, textPaint);

        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        // The reserved width ignores the text itself, so text wider than the box overflows it;
        // font metrics are left unchanged, so line height is not affected.
        return width + paddingLeft + paddingRight;
    }

    /**
     * 设置距离左侧文字距离
     *
     * @param paddingLeft 距离
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    /**
     * 设置距离右侧文字距离
     *
     * @param paddingRight 距离
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    /**
     * 设置填充文字大小
     *
     * @param textSize 字体大小
     * @return RoundedBorderSpan
     */
    public RoundedBorderSpan setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        return this;
    }

    /**
     * 绘制边框
     *
     * @param canvas
     * @param x
     * @param y
     * @param paint
     */
    private Rect drawBorder(Canvas canvas, float x, int y, Paint paint) {
        // 垂直居中对齐
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centers the box on the text's ascent-to-descent band: with y 100, ascent -20, descent 6
        // and height 20, transY = 100 + 3 - 20 = 83, so the box spans 83 to 103 around the band's
        // middle at 93.
        int transY = y + (fontMetricsInt.descent - fontMetricsInt.ascent - height) / 2 + fontMetricsInt.ascent;
        // 矩形
        Rect rect = new Rect((int) x + paddingLeft, transY, (int) (x + paddingLeft + width), transY + height);

        // 绘制背景图片
        if (backgroundResId != 0) {
            // A set background id replaces the outlined border entirely.
            Drawable drawable = context.getResources().getDrawable(backgroundResId);
            drawable.setBounds(rect);
            drawable.draw(canvas);
        } else {
            // 绘制边框
            paint.setColor(strokeColor);
            // A cornerRadius of 0 draws square corners; a strokeWidth of 0 draws a hairline.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }

        return rect;
    }
}
