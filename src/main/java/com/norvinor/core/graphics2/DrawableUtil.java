/*
 * Every rounded-rectangle factory ends in applyShape, which sets the fill colour, the corner
 * radius in pixels, and a border only when strokeWidth is positive. The many public names are
 * aliases that route either to createDrawable, which builds a fresh rectangle, or to
 * createBackground with a resource, which starts from shapeFrom. Separately, tintDrawable
 * recolours any drawable resource, and setTintedImage puts the result into an ImageView.
 */
package com.norvinor.core.graphics2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/**
 * Builds the rounded backgrounds used across the screens: a solid colour with a corner radius in
 * pixels, optionally with a border, or based on a drawable resource that is given that colour,
 * radius and border (a resource that is not a shape is replaced by a new shape).
 */
public class DrawableUtil {

    /**
     * A stroke width of 0 means no border, since applyShape skips setStroke.
     */
    public static GradientDrawable createBackground(Context context, int color, float radius) {
        return createDrawable(context, color, radius, 0, 0);
    }

    public static GradientDrawable createBackground(Context context, int color, float radius, int strokeWidth, int strokeColor) {
        return createDrawable(context, color, radius, strokeWidth, strokeColor);
    }

    /**
     * A shape resource is mutated, so the cached drawable that other users share keeps its
     * original colour. Any other drawable, or resource id 0, gives a fresh rectangle.
     */
    public static GradientDrawable createBackground(Context context, int drawableRes, int color, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = shapeFrom(context, drawableRes);
        applyShape(drawable, color, radius, strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * This overload and those after it, down to createStrokeDrawable, differ only in name from
     * createDrawable or createBackground.
     */
    public static GradientDrawable createDrawable(Context context, int color, float radius) {
        return createDrawable(context, color, radius, 0, 0);
    }

    public static GradientDrawable createDrawable(Context context, int drawableRes, int color, float radius) {
        return createBackground(context, drawableRes, color, radius, 0, 0);
    }

    public static GradientDrawable createDrawable(Context context, int color, float radius, int strokeWidth, int strokeColor) {
        // A new rectangle on every call, so callers may change it freely.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        applyShape(drawable, color, radius, strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable createRoundDrawable(Context context, int color, float radius) {
        return createDrawable(context, color, radius, 0, 0);
    }

    public static GradientDrawable createRoundDrawable(Context context, int color, float radius, int strokeWidth, int strokeColor) {
        return createDrawable(context, color, radius, strokeWidth, strokeColor);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int color, float radius) {
        return createDrawable(context, color, radius, 0, 0);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int drawableRes, int color, float radius) {
        return createBackground(context, drawableRes, color, radius, 0, 0);
    }

    public static GradientDrawable createRoundRectDrawable(Context context, int color, float radius) {
        return createDrawable(context, color, radius, 0, 0);
    }

    public static GradientDrawable createSolidDrawable(Context context, int color, float radius) {
        return createDrawable(context, color, radius, 0, 0);
    }

    public static GradientDrawable createStrokeDrawable(Context context, int color, float radius, int strokeWidth, int strokeColor) {
        return createDrawable(context, color, radius, strokeWidth, strokeColor);
    }

    /**
     * A left-to-right gradient from startColor to endColor with rounded corners.
     */
    public static GradientDrawable createGradientDrawable(Context context, int startColor, int endColor, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Here radius is an int, widened to the float that setCornerRadius takes.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The drawable resource tinted with the colour (a mutated copy, the shared one is untouched).
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        // SRC_IN keeps only the drawable's alpha, filled with the colour: a black icon on a
        // transparent ground comes out in that colour.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    public static void setTintedImage(ImageView imageView, int drawableRes, int color) {
        if (imageView == null) {
            return;
        }
        // A missing resource gives null, which clears the image.
        imageView.setImageDrawable(tintDrawable(imageView.getContext(), drawableRes, color));
    }

    private static GradientDrawable shapeFrom(Context context, int drawableRes) {
        // Id 0 is never a valid resource, so the lookup is skipped.
        Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(context, drawableRes);
        if (drawable instanceof GradientDrawable) {
            return (GradientDrawable) drawable.mutate();
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        return shape;
    }

    private static void applyShape(GradientDrawable drawable, int color, float radius, int strokeWidth, int strokeColor) {
        drawable.setColor(color);
        // In pixels. For example, radius 12 on a view 24 px high gives fully round ends.
        drawable.setCornerRadius(radius);
        // A zero or negative width leaves in place any border the resource shape already had.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
    }
}
