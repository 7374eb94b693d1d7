/*
 * Draws an animated radio button into its own canvas layer, using the eased progress and DST_OUT
 * erasing from the circle checkbox. Unchecked it is a ring: a disc with a hole of radius 25.4% of
 * the width. Checked it is the same ring plus a solid center dot of radius 15.6%. In the first
 * half of the transition the disc shrinks to 0.84 scale while the hole closes. In the second half
 * the disc grows back, the hole reopens at full size and the dot shrinks inside it, leaving a
 * growing gap.
 */
package com.norvinor.website.ui.widget.smooth.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class RadioEffect extends SmoothEffect {
  private PorterDuffXfermode xfermode;
  private Interpolator interpolator;

  public RadioEffect(Context context, int checkedColor, int uncheckedColor) {
    super(context, checkedColor, uncheckedColor);
    xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    interpolator = new FastOutSlowInInterpolator();
    paint.setStrokeJoin(Paint.Join.MITER);
  }

  @Override
  public void setBounds(RectF bounds) {
    // Only forwards to the base; everything here is a fill, so no stroke width is set.
    super.setBounds(bounds);
  }

  @Override
  protected void drawAnimated(Canvas canvas, float percentChecked, float x, float y, float width, View view) {
    // The disc diameter is 62.4% of the width; width 100 gives radius 31.2, and with the 25.4 hole
    // the ring is 5.8 thick.
    float radius = (0.624f * (float) width) / 2f;
    float centerX = bounds.centerX(), centerY = bounds.centerY();

    updateColorFilter(view);

    int layer;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      layer = canvas.saveLayer(bounds, null);
    } else {
      layer =
          canvas.saveLayer(
              bounds,
              null,
              Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
          );
    }

    float alpha = interpolator.getInterpolation(percentChecked);
    // invariants.
    if(alpha == 0f) {
      paint.setColor(uncheckedColor);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(centerX, centerY, radius, paint);

      // Cut the center out of the outer circle.
      paint.setXfermode(xfermode);

      float innerRadius = width * 0.254f;
      paint.setColorFilter(null);
      paint.setColor(0xffffffff);
      canvas.drawCircle(centerX, centerY, innerRadius, paint);
      paint.setXfermode(null);
    } else if(alpha == 1f) {
      paint.setStyle(Paint.Style.FILL);

      paint.setColor(checkedColor);
      canvas.drawCircle(centerX, centerY, radius, paint);

      paint.setXfermode(xfermode);

      paint.setColorFilter(null);
      paint.setColor(0xffffffff);
      float holeRadius = width * 0.254f;
      canvas.drawCircle(centerX, centerY, holeRadius, paint);

      paint.setXfermode(null);

      paint.setColor(checkedColor);
      // The erasing paint cleared the color filter, so it is reapplied to give the dot the same
      // disabled look as the ring.
      updateColorFilter(view); // set the disabled stipple.
      float innerRadius = width * 0.156f;
      canvas.drawCircle(centerX, centerY, innerRadius, paint);
    } else {
      // animate color.
      paint.setColor(blendColor(alpha, uncheckedColor, checkedColor));

      if(alpha <= 0.5f) {
        // shrink the inner region.
        float scale = 1f - 0.84f; // out of-initial region
        scale = 1f - (scale * (alpha / 0.5f)); // out of overall progress.
        canvas.scale(scale, scale, centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setXfermode(xfermode);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        float offset = width * 0.254f;
        // The hole radius falls from 25.4% of the width to 0 at alpha 0.5; for width 100 and alpha
        // 0.25 it is 12.7.
        canvas.drawCircle(centerX, centerY, offset * (1 - (alpha / 0.5f)), paint);
        paint.setXfermode(null);
      } else {
        // basically, we have to perform two more transformations:
        // 1.) grow the circle from the center
        // 2.) draw the inner circle in the middle.
        float progress = (alpha - 0.5f) / 0.5f;

        // [0, 1] -> [0.84f, 1] -> scale of the circle after transformation 1
        float scale = ((1f - 0.84f) * progress) + 0.84f; // out of overall progress.
        canvas.scale(scale, scale, centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setXfermode(xfermode);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        float innerRadius = width * 0.254f;
        // The hole reopens at full size at the start of this half, and the dot drawn next fills
        // it.
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        paint.setXfermode(null);

        paint.setColor(blendColor(alpha, uncheckedColor, checkedColor));
        updateColorFilter(view); // set the disabled stipple (applies to all pixels drawn from here on)
        // The dot radius shrinks linearly from the hole radius, 25.4%, to 15.6% of the width;
        // progress 0.5 with width 100 gives 20.5. At progress 0 the dot exactly covers the hole,
        // so no gap appears at the switch between halves.
        innerRadius = width * (0.254f - progress * (0.254f - 0.156f));
        canvas.drawCircle(centerX, centerY,  innerRadius, paint);
      }

    }

    if(!view.isInEditMode()) {
      canvas.restoreToCount(layer);
    }
  }
}
