/*
 * Draws an animated square checkbox, a rounded square inset within the bounds, in a canvas layer
 * limited to that square so DST_OUT erases only its pixels. Unchecked it is a rounded-square
 * outline with a sharp square hole; checked it is a filled rounded square with a check stroke
 * erased from it. During the transition the fill color blends. In the first half the square
 * shrinks to 0.84 scale while its hole shrinks and rounds into a point. In the second half the
 * square grows back and the check grows out of its corner. setBounds sets the check stroke width.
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

public class RoundRectCheckEffect extends SmoothEffect {
  private PorterDuffXfermode xfermode;
  private Interpolator interpolator;
  private Path checkPath;
  /**
   * Both rectangles are reused for every frame so that drawing does not allocate.
   */
  private RectF innerBounds, clipBounds;

  private float[] checkXs, checkYs;

  public RoundRectCheckEffect(Context context, int checkedColor, int uncheckedColor) {
    super(context, checkedColor, uncheckedColor);
    xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    interpolator = new FastOutSlowInInterpolator();

    // Check vertices as fractions of the width, the same shape as in the circle checkbox, with
    // index 1 the corner.
    checkXs = new float[] { 0.31481f, 0.43915f, 0.68783f };
    checkYs = new float[] { 0.47500f, 0.61111f, 0.35450f };

    paint.setStrokeJoin(Paint.Join.MITER);

    checkPath = new Path();
    innerBounds = new RectF();
    clipBounds = new RectF();
  }

  @Override
  public void setBounds(RectF bounds) {
    super.setBounds(bounds);
    paint.setStrokeWidth(bounds.width() * 0.068f);
  }

  @Override
  protected void drawAnimated(Canvas canvas, float percentChecked, float x, float y, float width, View view) {
    final float checkScale = 0.56f;
    float checkWidth = width * checkScale;
    // The square is 56% of the width, centered; for width 100 at x = 0 the margin is 22 and the
    // square spans 22 to 78.
    float margin = (width - checkWidth) / 2f;
    innerBounds.left = x + margin;
    innerBounds.top = y + margin;
    innerBounds.right = innerBounds.left + checkWidth;
    innerBounds.bottom = innerBounds.top + checkWidth;

    updateColorFilter(view);

    int layer;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The layer covers only the square, since every shape drawn here lies within it.
      layer = canvas.saveLayer(innerBounds, null);
    } else {
      layer =
          canvas.saveLayer(
              innerBounds,
              null,
              Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
          );
    }
    float alpha = interpolator.getInterpolation(percentChecked);
    // invariants.
    if(alpha == 0f) {
      paint.setColor(uncheckedColor);
      paint.setStyle(Paint.Style.FILL);
      // The corner radius is 5% of the width, 5px at width 100.
      float r = width * 0.050f;
      canvas.drawRoundRect(innerBounds, r, r, paint);

      // Cut the center out of the outer square.
      paint.setXfermode(xfermode);

      float offset = width * 0.064f;
      clipBounds.set(innerBounds);
      // The hole is inset 6.4% of the width from the square's edge; for width 100 it spans 28.4 to
      // 71.6.
      clipBounds.inset(offset, offset);
      // Clearing the filter keeps the eraser fully opaque; with the disabled filter it would erase
      // only 20%.
      paint.setColorFilter(null);
      paint.setColor(0xffffffff);
      canvas.drawRect(clipBounds, paint);
      paint.setXfermode(null);
    } else if(alpha == 1f) {
      paint.setColor(checkedColor);
      paint.setStyle(Paint.Style.FILL);
      float r = width * 0.050f;
      canvas.drawRoundRect(innerBounds, r, r, paint);

      checkPath.reset();
        checkPath.moveTo(checkXs[0] * (float) width, checkYs[0] * (float) width);
        checkPath.lineTo(checkXs[1] * (float) width, checkYs[1] * (float) width);
        checkPath.lineTo(checkXs[2] * (float) width, checkYs[2] * (float) width);
        // Path coordinates are width-relative from the origin, then moved to the bounds' top-left.
        checkPath.offset(x, y);

        paint.setXfermode(xfermode);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        canvas.drawPath(checkPath, paint);

        paint.setXfermode(null);
    } else {
      float centerX = bounds.centerX(), centerY = bounds.centerY();
      // animate color.
      paint.setColor(blendColor(alpha, uncheckedColor, checkedColor));

      if(alpha <= 0.5f) {
        // shrink the inner region.
        float scale = 1f - 0.84f; // out of-initial region
        // Scale falls from 1 to 0.84 across the first half; alpha 0.25 gives 0.92.
        scale = 1f - (scale * (alpha / 0.5f)); // out of overall progress.
        canvas.scale(scale, scale, centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        float r = width * 0.050f;
        canvas.drawRoundRect(innerBounds, r, r, paint);

        clipBounds.set(innerBounds);
        float offset = width * 0.064f;
        clipBounds.inset(offset, offset);
        // The extra inset that collapses the hole to its center; for width 100 it is 28 - 6.4 =
        // 21.6 per side.
        float widthOffset = (innerBounds.width() / 2f) - offset;
        // At alpha 0.25 the hole gains 10.8 more inset per side, spanning 39.2 to 60.8; at 0.5 it
        // has zero size.
        clipBounds.inset(widthOffset * (alpha / 0.5f), widthOffset * (alpha / 0.5f));

        paint.setXfermode(xfermode);
        paint.setColorFilter(null);
        paint.setColor(0xffffffff);
        // The corner radius rises to half the hole width, so the shrinking hole rounds toward a
        // circle; at alpha 0.25 with width 100 the hole is 21.6 wide and r = 5.4.
        r = (clipBounds.width() / 2f) * (alpha / 0.5f);
        canvas.drawRoundRect(clipBounds, r, r, paint);
        paint.setXfermode(null);
      } else {
        // basically, we have to perform two more transformations:
        // 1.) grow the inner rect from the center
        // 2.) animate the path.
        alpha = (alpha - 0.5f) / 0.5f;

        // [0, 1] -> [0.84f, 1] -> scale of the rect after transformation 1
        float scale = ((1f - 0.84f) * alpha) + 0.84f; // out of overall progress.
        canvas.scale(scale, scale, centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        float r = width * 0.050f;
        canvas.drawRoundRect(innerBounds, r, r, paint);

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
      // Restoring the layer composites it and undoes the canvas scale.
      canvas.restoreToCount(layer);
    }
  }
}
