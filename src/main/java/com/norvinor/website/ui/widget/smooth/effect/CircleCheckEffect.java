/*
 * Draws an animated circular checkbox into its own canvas layer, so DST_OUT paints can erase
 * pixels of the shape just drawn. At rest unchecked it is a ring: a filled disc whose center is
 * erased. At rest checked it is a filled disc with a check mark erased as a stroke. Between these,
 * eased progress blends the fill color; the first half shrinks the disc while the hole closes, and
 * the second half grows the disc back while the check grows out of its corner. setBounds sets the
 * stroke width the check uses, so it must run before drawing.
 */
package com.norvinor.website.ui.widget.smooth.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class CircleCheckEffect extends SmoothEffect {
  private PorterDuffXfermode xfermode;
  private Interpolator interpolator;
  private Path checkPath;

  private float[] checkXs, checkYs;

  public CircleCheckEffect(Context context, int checkedColor, int uncheckedColor) {
    super(context, checkedColor, uncheckedColor);
    xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    interpolator = new FastOutSlowInInterpolator();

    // Check mark vertices as fractions of the width, with index 1 the corner; for width 100 they
    // are about (31.5, 47.5), (43.9, 61.1) and (68.8, 35.5) before being offset by x and y.
    checkXs = new float[] { 0.31481f, 0.43915f, 0.68783f };
    checkYs = new float[] { 0.47500f, 0.61111f, 0.35450f };

    // The miter join keeps the corner of the check sharp instead of rounded.
    paint.setStrokeJoin(Paint.Join.MITER);

    checkPath = new Path();
  }

  @Override
  public void setBounds(RectF bounds) {
    super.setBounds(bounds);
    // The stroke scales with the bounds, so 100px bounds give a 6.8px check stroke.
    paint.setStrokeWidth(bounds.width() * 0.068f);
  }

  @Override
  protected void drawAnimated(Canvas canvas, float percentChecked, float x, float y, float width, View view) {
    // The disc diameter is 56% of the width, so width 100 gives radius 28.
    float radius = (0.56f * (float) width) / 2f;
    float centerX = bounds.centerX(), centerY = bounds.centerY();

    updateColorFilter(view);

    int layer;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The layer confines DST_OUT to this effect's own pixels, so the erased hole or check shows
      // whatever the view drew beneath rather than punching through it.
      layer = canvas.saveLayer(bounds, null);
    } else {
      layer =
          canvas.saveLayer(
              bounds,
              null,
              Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
          );
    }
    // The eased value is compared exactly against 0 and 1 to pick the two resting pictures;
    // anything between takes the animated branch.
    float alpha = interpolator.getInterpolation(percentChecked);
    // invariants.
    if(alpha == 0f) {
      paint.setColor(uncheckedColor);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(centerX, centerY, radius, paint);

      // Cut the center out of the outer circle.
      paint.setXfermode(xfermode);

      // Ring thickness is 6.4% of the width; for width 100 the hole radius is 28 - 6.4 = 21.6.
      float offset = width * 0.064f;
      // The disabled filter scales alpha to 20%, which would make the eraser remove only 20% of
      // the pixels, so it is cleared for every erasing draw.
      paint.setColorFilter(null);
      paint.setColor(0xffffffff);
      canvas.drawCircle(centerX, centerY, radius - offset, paint);
      paint.setXfermode(null);
    } else if(alpha == 1f) {
      paint.setColor(checkedColor);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(centerX, centerY, radius, paint);

      checkPath.reset();
        checkPath.moveTo(checkXs[0] * (float) width, checkYs[0] * (float) width);
        checkPath.lineTo(checkXs[1] * (float) width, checkYs[1] * (float) width);
        checkPath.lineTo(checkXs[2] * (float) width, checkYs[2] * (float) width);
        // The path is built in width-relative coordinates from the origin, then moved to the
        // top-left of the bounds.
        checkPath.offset(x, y);

        paint.setXfermode(xfermode);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        canvas.drawPath(checkPath, paint);

        paint.setXfermode(null);
    } else {
      // animate color.
      paint.setColor(blendColor(alpha, uncheckedColor, checkedColor));

      // First half: the disc shrinks and its hole closes, so that at 0.5 the disc is solid.
      if(alpha <= 0.5f) {
        // shrink the inner region.
        float scale = 1f - 0.84f; // out of-initial region
        // Scale runs from 1 down to 0.84 over the first half; alpha 0.25 gives 1 - 0.16 * 0.5 =
        // 0.92.
        scale = 1f - (scale * (alpha / 0.5f)); // out of overall progress.
        canvas.scale(scale, scale, centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setXfermode(xfermode);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        float offset = width * 0.064f;
        float radiusOffset = radius - offset;
        // The hole radius shrinks linearly from radius - offset to offset; for width 100 it goes
        // from 21.6 at alpha 0, to 14.0 at 0.25, to 6.4 at 0.5.
        canvas.drawCircle(centerX, centerY,  radiusOffset - ((radiusOffset - offset) * (alpha / 0.5f)), paint);
        paint.setXfermode(null);
      } else {
        // basically, we have to perform two more transformations:
        // 1.) grow the circle from the center
        // 2.) animate the path.
        alpha = (alpha - 0.5f) / 0.5f;

        // [0, 1] -> [0.84f, 1] -> scale of the circle after transformation 1
        float scale = ((1f - 0.84f) * alpha) + 0.84f; // out of overall progress.
        canvas.scale(scale, scale, centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        checkPath.reset();
        // animate path.
        float startCheckX = checkXs[1] + ((checkXs[0] - checkXs[1]) * alpha);
        float startCheckY = checkYs[1] + ((checkYs[0] - checkYs[1]) * alpha);
        float endCheckX = checkXs[1] + ((checkXs[2] - checkXs[1]) * alpha);
        float endCheckY = checkYs[1] + ((checkYs[2] - checkYs[1]) * alpha);

        checkPath.moveTo(startCheckX * (float) width, startCheckY * (float) width);
        checkPath.lineTo(checkXs[1] * (float) width, checkYs[1] * (float) width);
        checkPath.lineTo(endCheckX * (float) width, endCheckY * (float) width);
        checkPath.offset(x, y);

        paint.setXfermode(xfermode);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        canvas.drawPath(checkPath, paint);

        paint.setXfermode(null);
      }

    }

    if(!view.isInEditMode()) {
      // Restoring the layer composites it and undoes the canvas scale applied above.
      canvas.restoreToCount(layer);
    }
  }
}
