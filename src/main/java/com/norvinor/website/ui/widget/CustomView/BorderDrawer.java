/*
 * Paints a rounded rectangle or circle with a blurred shadow, a solid or horizontal-gradient fill
 * and an outline, inside bounds inset by padding and shadow offset. ShadowDrawableBuilder keeps
 * defaults and settings and passes them to the private constructor through build. The static apply
 * methods and the builder's own apply fill in a builder, build the drawable, switch the target
 * view to a software layer and set the drawable as its background. setBounds computes the shape
 * rectangle that draw paints into, so draw relies on bounds having been set first. One fill color
 * array is shared by reference between a builder and every drawable it builds.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Desc:阴影
 */

public class BorderDrawer extends Drawable {

    /**
     * Only ShadowDrawableBuilder.build calls this; paddingLeft serves both as the left inset and
     * as the shadow blur radius that draw passes to setShadowLayer.
     */
    private BorderDrawer(
            int type,
            int[] colors,
            int cornerRadiusDp,
            int shadowColor,
            int paddingLeft,
            int paddingTop,
            int paddingRight,
            int paddingBottom,
            int offsetX,
            int offsetY,
            boolean cornerMode, int strokeWidth,
            int strokeColor) {

        this.shadowType = type;
        // The array is kept by reference, not copied, so later setSolidColor calls on the same
        // builder change this drawable's fill on its next draw.
        this.gradientColors = colors;
        this.cornerRadius = cornerRadiusDp;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.shadowColor = shadowColor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.drawOuterShadow = cornerMode;
        // A width of zero or less becomes 2 px, so an outline is always drawn; with the builder's
        // default stroke color of 0 it is fully transparent.
        if (strokeWidth <= 0) strokeWidth = 2;
        // If setting up the stroke paint throws, strokePaint is left null and draw skips the
        // outline.
        try {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(strokeWidth);//设置画笔的宽度
            strokePaint.setColor(strokeColor);//设置画笔的颜色
            strokePaint.setStyle(Paint.Style.STROKE);
        } catch (Exception ignore) {
            strokePaint = null;
        }

        shadowPaint = new Paint();
        // The shadow paint's own color is transparent, so the visible part of what it draws is the
        // shadow layer that draw configures.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    /**
     * padding goes to all four sides, offset becomes the shadow's X offset through setOffset and
     * cornerMode becomes its Y offset through setCornerMode; fillColor1 is the solid fill and
     * fillColor the shadow color. Both single-argument setters clear the outer-shadow flag, so
     * this overload never draws the centered outer shadow.
     */
    public static void apply(View view, int fillColor1, int cornerRadiusDp1, int fillColor, int padding, int offset, int cornerMode) {
        ShadowDrawableBuilder builder = new ShadowDrawableBuilder();
        builder.setSolidColor(fillColor1);
        builder.setCornerRadius(cornerRadiusDp1);
        builder.setFillColor(fillColor);
        builder.setPadding(padding);
        builder.setOffset(offset);
        builder.setCornerMode(cornerMode);
        BorderDrawer drawable = builder.build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Same as the first overload, with shadowType choosing the shape: 1 gives a rounded rectangle,
     * any other value a circle.
     */
    public static void apply(View view, int shadowType, int fillColor1, int cornerRadiusDp1, int fillColor, int padding, int offset, int cornerMode) {
        ShadowDrawableBuilder builder = new ShadowDrawableBuilder();
        builder.setShadowType(shadowType);
        builder.setSolidColor(fillColor1);
        builder.setCornerRadius(cornerRadiusDp1);
        builder.setFillColor(fillColor);
        builder.setPadding(padding);
        builder.setOffset(offset);
        builder.setCornerMode(cornerMode);
        BorderDrawer drawable = builder.build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Without setSolidColor the fill keeps the builder default of 0, a transparent fill, so only
     * the shadow and outline show.
     */
    public static void apply(View view, int cornerRadiusDp1, int fillColor, int padding, int offset, int cornerMode) {
        ShadowDrawableBuilder builder = new ShadowDrawableBuilder();
        builder.setCornerRadius(cornerRadiusDp1);
        builder.setFillColor(fillColor);
        builder.setPadding(padding);
        builder.setOffset(offset);
        builder.setCornerMode(cornerMode);
        BorderDrawer drawable = builder.build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private int[] gradientColors;
    private int cornerRadius;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Paint strokePaint;
    private int shadowColor;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int shadowType;
    private int offsetX;
    private int offsetY;
    /**
     * Set from the builder's corner-mode flag; when true, draw adds a second, unoffset shadow
     * around the shape before the offset one.
     */
    private boolean drawOuterShadow = false;

    /**
     * Shape rectangle in pixels, recomputed on each setBounds call.
     */
    private RectF bounds;

    @Override
    public void draw(@NonNull Canvas canvas) {
        // One color is used as a plain fill; two or more become a left-to-right gradient across
        // the shape bounds, rebuilt on every draw. Both gradient endpoints share one y, so the
        // color varies only horizontally.
        if (gradientColors != null) { // 单独使用背景色
            if (gradientColors.length == 1) {
                fillPaint.setColor(gradientColors[0]);
            } else {
                fillPaint.setShader(new LinearGradient(
                        bounds.left, bounds.height() / 2,
                        bounds.right, bounds.height() / 2,
                        gradientColors, null, Shader.TileMode.CLAMP));
            }
        }

        // Paint order is shadows, then fill, then outline, so the fill covers the shadow's body
        // and the outline sits on top.
        if (shadowType == 1)//默认 圆角矩形
        {
            if (drawOuterShadow) {
                // The blur radius is paddingLeft, the same margin setBounds reserves on the left;
                // with the default padding of 18 the blur spreads 18 px into that margin.
                shadowPaint.setShadowLayer(paddingLeft, 0, 0, shadowColor);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
            }
            shadowPaint.setShadowLayer(paddingLeft, offsetX, offsetY, shadowColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
            if (strokePaint != null)
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);

        } else //圆形
        {
            // The circle is centered in bounds with a radius of half the shorter side, e.g. bounds
            // 100 by 60 give radius 30.
            if (drawOuterShadow) {
                shadowPaint.setShadowLayer(paddingLeft, 0, 0, shadowColor);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            }
            shadowPaint.setShadowLayer(paddingLeft, offsetX, offsetY, shadowColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
            if (strokePaint != null)
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, strokePaint);

        }

    }

    @Override
    public void setAlpha(int alpha) {
        // Only the shadow paint takes the alpha, so fill and outline keep their own opacity.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Each edge is inset by its padding, and the side the shadow is pushed toward is inset
        // further by the offset: a negative offsetX moves the left edge right by its size, a
        // positive one moves the right edge left. Example: bounds 0 to 200, padding 18 and offsetX
        // 6 give left 18 and right 176, so the shadow shifted 6 px with an 18 px blur still ends
        // at 200. A zero offset moves neither edge.
        int realLeft = left + paddingLeft;
        if (realLeft - offsetX > realLeft)
            realLeft = realLeft - offsetX;
        int realTop = top + paddingTop;
        if (realTop - offsetY > realTop)
            realTop = realTop - offsetY;
        int realRight = right - paddingRight;
        if (realRight - offsetX < realRight)
            realRight = realRight - offsetX;
        int realBottom = bottom - paddingBottom;
        if (realBottom - offsetY < realBottom) {
            realBottom = realBottom - offsetY;
        }
        bounds = new RectF(realLeft, realTop, realRight, realBottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Like setAlpha, the filter reaches the shadow paint only.
        shadowPaint.setColorFilter(colorFilter);
    }

    public static class ShadowDrawableBuilder {

        private int oShadowTypeValue;
        private int oCornerRadiusdp;
        private int oShadowColorValue;
        private int oPaddingLeftValue;
        private int oPaddingTopValue;
        private int oPaddingRightValue;
        private int oPaddingBottomValue;
        private int[] oColorValue;
        private int oOffsetX;
        private int oOffsetY;
        private boolean oCornerMode;
        private int oStrokeWidth;//空心宽度
        private int oStrokeColor;//空心颜色

        /**
         * Defaults are a rounded rectangle, corner radius 12, padding 18 on every side, no offset,
         * outer shadow off and a one-element fill array holding 0. Stroke width and color stay 0,
         * which the drawable turns into a 2 px transparent outline.
         */
        public ShadowDrawableBuilder() {
            oShadowTypeValue = 1;
            oCornerRadiusdp = 12;
            oShadowColorValue = Color.parseColor("#4d000000");
            oPaddingLeftValue = 18;
            oPaddingTopValue = 18;
            oPaddingRightValue = 18;
            oPaddingBottomValue = 18;
            oOffsetX = 0;
            oOffsetY = 0;
            oCornerMode = false;
            oColorValue = new int[1];
            oColorValue[0] = 0;
        }

        public ShadowDrawableBuilder setStrokeWidth(int strokeWidth) {//设置空心宽度
            oStrokeWidth = strokeWidth;
            return this;
        }

        public ShadowDrawableBuilder setStrokeColor(@ColorInt int color) {//设置空心颜色
            oStrokeColor = color;
            return this;
        }

        /**
         * Sets the X shadow offset and the outer-shadow flag together.
         */
        public ShadowDrawableBuilder setOffset(int offset, boolean cornerMode) {
            oOffsetX = offset;
            oCornerMode = cornerMode;
            return this;
        }

        /**
         * Sets the Y shadow offset together with the outer-shadow flag.
         */
        public ShadowDrawableBuilder setCornerMode(int offset, boolean cornerMode) {
            oOffsetY = offset;
            oCornerMode = cornerMode;
            return this;
        }

        /**
         * Sets the shadow color, lowering a fully opaque alpha of 255 to 250 and keeping any other
         * alpha; e.g. 0xFF336699 becomes 0xFA336699. When the flag is true the same color also
         * becomes the solid fill in element 0 of the shared array.
         */
        public ShadowDrawableBuilder setFillColor(int offset, boolean cornerMode) {
            if (Color.alpha(offset) == 255) {
                oShadowColorValue = Color.argb(250, Color.red(offset), Color.green(offset), Color.blue(offset));
            } else {
                oShadowColorValue = offset;
            }
            if (cornerMode) {
                oColorValue[0] = offset;
            }
            return this;
        }

        /**
         * Passes false, so this also turns the outer-shadow flag off; call the two-argument form
         * after it when that shadow is wanted.
         */
        public ShadowDrawableBuilder setOffset(int offset) {
            setOffset(offset, false);
            return this;
        }

        /**
         * Sets the Y offset and, like setOffset(int), clears the outer-shadow flag.
         */
        public ShadowDrawableBuilder setCornerMode(int offset) {
            setCornerMode(offset, false);
            return this;
        }

        /**
         * Changes only the shadow color; the fill is left as it is.
         */
        public ShadowDrawableBuilder setFillColor(int offset) {
            setFillColor(offset, false);
            return this;
        }

        public ShadowDrawableBuilder setPadding(int padding) {
            oPaddingBottomValue = padding;
            oPaddingRightValue = padding;
            oPaddingTopValue = padding;
            oPaddingLeftValue = padding;
            return this;
        }

        /**
         * The given alpha replaces the color's own, then setFillColor applies its 255-to-250 rule,
         * so an alpha of 255 ends up as 250.
         */
        public ShadowDrawableBuilder setShadowColorAlpha(int color, int alpha) {
            oShadowColorValue = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            setFillColor(oShadowColorValue, false);
            return this;
        }

        public ShadowDrawableBuilder setShadowType(int type) {
            this.oShadowTypeValue = type;
            return this;
        }

        /**
         * Writes into the array that build hands on, so it also recolors drawables already built
         * from this builder.
         */
        public ShadowDrawableBuilder setSolidColor(@ColorInt int color) {
            oColorValue[0] = color;
            return this;
        }

        public ShadowDrawableBuilder setCornerRadius(int radius) {
            this.oCornerRadiusdp = radius;
            return this;
        }

        /**
         * Each call creates a new drawable, but all of them share the same fill array.
         */
        public BorderDrawer build() {
            return new BorderDrawer(oShadowTypeValue,
                    oColorValue,
                    oCornerRadiusdp,
                    oShadowColorValue,
                    oPaddingLeftValue,
                    oPaddingTopValue,
                    oPaddingRightValue,
                    oPaddingBottomValue,
                    oOffsetX,
                    oOffsetY,
                    oCornerMode,
                    oStrokeWidth,
                    oStrokeColor);
        }

        public void apply(View view) {
            BorderDrawer drawable = build();
            // The view is switched to a software layer before the drawable is set as its
            // background.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ViewCompat.setBackground(view, drawable);
        }

    }
}
