/*
 * Centre-crops a bitmap to the requested size, then repaints it through a clamped bitmap shader as
 * a rounded rectangle. When a border width is set, it strokes the same outline on top. All dp
 * values are turned into pixels once, in the constructors, so the fields, equals, hashCode and the
 * disk cache key all work in pixels.
 */
package com.norvinor.website.ui.widget.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transform: centre-crops the image and rounds its corners, with an optional border.
 * The radius is in dp unless the caller says it is already in pixels.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private static final String ID = "com.norvinor.website.ui.widget.transform.RoundedCornersTransform";

    private final float radiusPx;
    private final float borderWidthPx;
    private final int borderColor;

    /**
     * Corners of the given radius in dp.
     */
    public RoundedCornersTransform(int radiusDp) {
        this(radiusDp, false);
    }

    /**
     * Corners of the given radius, in pixels when inPixels is true, else in dp.
     */
    public RoundedCornersTransform(int radius, boolean inPixels) {
        // This constructor always leaves the border width at zero, so transform skips the stroke.
        this.radiusPx = inPixels ? radius : dpToPx(radius);
        this.borderWidthPx = 0;
        this.borderColor = 0;
    }

    /**
     * Corners of the given radius in dp and a border of the given width (dp) and colour.
     */
    public RoundedCornersTransform(int radiusDp, int borderWidthDp, int borderColor) {
        this.radiusPx = dpToPx(radiusDp);
        this.borderWidthPx = dpToPx(borderWidthDp);
        this.borderColor = borderColor;
    }

    /**
     * Uses the system resources' density, so no Context is needed; at density 2.0 a radius of 8 dp
     * becomes 16 px.
     */
    private static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop comes first, so the corners are rounded at the final output size rather than on
        // the uncropped source.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radiusPx, radiusPx, paint);
        if (borderWidthPx > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidthPx);
            border.setColor(borderColor);
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // stroke inside the bitmap; a 4 px border is drawn on a rectangle inset by 2 px.
            rect.inset(borderWidthPx / 2, borderWidthPx / 2);
            canvas.drawRoundRect(rect, radiusPx, radiusPx, border);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        // Because pixel values are compared, at density 2.0 the instances built with (8) and with
        // (16, true) are equal.
        return other.radiusPx == radiusPx && other.borderWidthPx == borderWidthPx && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return (ID + radiusPx + "/" + borderWidthPx + "/" + borderColor).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radiusPx + "/" + borderWidthPx + "/" + borderColor).getBytes(Charset.forName("UTF-8")));
    }
}
