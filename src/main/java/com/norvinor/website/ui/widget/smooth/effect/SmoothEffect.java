/*
 * Holds the state shared by every effect: the target bounds, one anti-aliased paint, the two
 * colors and a touch-feedback drawable. drawWithBounds asks the subclass to draw the checked state
 * at the given progress, then draws the feedback drawable on top. On Android 5.0+ that drawable is
 * a translucent RippleDrawable; on older systems it is a gray oval shown while pressed, fading in
 * and out over 240 ms. The view calls attachToView so the drawable can invalidate it, setBounds
 * before drawing, updateDrawableState and setHotspot as touches change it, and detachFromView when
 * finished.
 */
package com.norvinor.website.ui.widget.smooth.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.norvinor.website.ui.widget.smooth.SmoothCompoundButton;

/**
 * The effect of a {@link com.norvinor.website.ui.widget.smooth.SmoothCompoundButton} describes the
 * visual effect of all non-layout affordances. The most common effects include animations
 * that occur when the button's state changes or when it is pressed, as well as ripple effects.
 *
 * Subclasses override the drawing logic required to produce a visual effect on the button.
 */
public abstract class SmoothEffect {
  /**
   * Computed once when the class loads; the constructor, setBounds and setHotspot all branch on
   * it.
   */
  protected static final boolean rippleSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

  protected final Context context;

  protected int width, height;

  protected final float density;
  protected final RectF bounds;
  protected ColorFilter disabledFilter;
  protected int uncheckedColor, checkedColor;

  /** the drawable handles the translucent ripple if Android 5.0+ */
  protected final Drawable drawable;
  protected final Paint paint;

  public SmoothEffect(Context context, int checkedColor, int uncheckedColor) {
    this.context = context;
    density = context.getResources().getDisplayMetrics().density;
    bounds = new RectF();
    // createDrawable reads only the static flag, so calling it from the constructor does not
    // depend on subclass fields.
    drawable = createDrawable();
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.checkedColor = checkedColor;
    this.uncheckedColor = uncheckedColor;
  }

  @SuppressLint("NewApi")
  private final Drawable createDrawable() {
    if(rippleSupported) {
      // Ripple in 25% black (0x40 of 0xff alpha), with no content and no mask layer.
      return new RippleDrawable(ColorStateList.valueOf(0x40000000), null, null);
    } else {
      StateListDrawable check = new StateListDrawable();
      ShapeDrawable oval = new ShapeDrawable(new OvalShape());
      oval.getPaint().setColor(0x22000000);
      check.addState(new int[] { android.R.attr.state_pressed }, oval);
      // An empty state set matches any state, so it must be added after the pressed entry; a
      // StateListDrawable uses the first entry that matches.
      check.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
      check.setExitFadeDuration(240);
      check.setEnterFadeDuration(240);
      return check;
    }
  }

  // Keeps the colors and scales alpha down to 20% for the disabled state.
  private static ColorFilter createDisabledFilter() {
    // Only the alpha row is scaled, so the colors keep their RGB and an opaque pixel's alpha
    // becomes 255 * 0.2 = 51.
    ColorMatrix cm = new ColorMatrix(
            new float[] {
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, .2f, 0
            }
    );
    return new ColorMatrixColorFilter(cm);
  }

  public int getPreferredWidth() {
    // 32dp becomes 64px at density 2.
    return dpToPx(32);
  }

  public int getPreferredHeight() {
    return dpToPx(32);
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Effects should be able to resume to their default state at any point.
   */
  public void resetState() {
    // Finishes any running ripple or fade at once, so the feedback shows its final state.
    drawable.jumpToCurrentState();
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * Called when the effect is detached from the view.
   */
  public void detachFromView(View view) {
    drawable.setCallback(null);
    // Clearing the callback and unscheduling stop the drawable from driving redraws of a view it
    // no longer belongs to.
    view.unscheduleDrawable(drawable);
  }

  protected void updateColorFilter(View view) {
    if(view.isEnabled()) {
      paint.setColorFilter(null);
    } else {
      // The disabled filter is built lazily on first use and reused afterwards.
      if(disabledFilter == null) {
        disabledFilter = createDisabledFilter();
      }
      paint.setColorFilter(disabledFilter);
    }
  }

  public void setBounds(RectF bounds) {
    this.bounds.set(bounds);
    if(rippleSupported) {
      // Ripple bounds match the effect bounds, truncated to whole pixels.
      drawable.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
    } else {
      float rippleScale = 0.41400003f;
      // The pre-5.0 oval reaches past the bounds by 20.7% of the width on each side; 100px bounds
      // give rippleSize 20 after truncation and a drawable from -20 to 120.
      int rippleSize = (int) (this.bounds.width() * rippleScale / 2f);
      drawable.setBounds(
          (int) (this.bounds.left - rippleSize),
          (int) (this.bounds.top - rippleSize),
          (int) (this.bounds.right + rippleSize),
          (int) (this.bounds.bottom + rippleSize)
      );
    }
  }

  public void attachToView(View view) {
    drawable.setCallback(view);
    ViewParent parent = view.getParent();
    // The null check is redundant with instanceof, which is already false for null.
    if(parent != null && parent instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) parent;
      // Turning off the parent's clipping lets the feedback drawable, which can extend past the
      // view, stay visible.
      group.setClipToPadding(false);
      group.setClipChildren(false);
    }
  }

  public void drawWithBounds(Canvas canvas, float animatedValue, View view) {
    // Only the width is passed as size, so subclasses treat the effect as square and ignore the
    // bounds' height.
    drawAnimated(canvas, animatedValue, bounds.left, bounds.top, bounds.width(), view);
    // Drawn last so the feedback sits over the effect.
    drawable.draw(canvas);
  }

  protected abstract void drawAnimated(Canvas canvas, float animatedValue, float x, float y, float size, View view);

  public boolean onTouch(MotionEvent event, SmoothCompoundButton button) {
    // By default effects ignore touches and report them unhandled.
    return false;
  }

  /**
   * Whether the effect is transitioning between states.
   */
  public boolean isAnimating() { return false; }

  /**
   * Whether the effect is pressed.
   */
  public boolean isPressed() { return false; }

  public void updateDrawableState(View view) {
    int[] state = view.getDrawableState();
    drawable.setState(state);
    // Invalidating redraws the view so the new pressed state appears.
    view.invalidate();
  }

  @SuppressLint("NewApi")
  public void setHotspot(float x, float y) {
    if(rippleSupported) {
      // Before 5.0 the oval has no hotspot, so the call is skipped.
      drawable.setHotspot(x, y);
    }
  }

  public boolean isOwnDrawable(Drawable who) {
    return who == drawable;
  }

  protected final int dpToPx(float dp) {
    // Adding 0.5 before truncating rounds to the nearest pixel; 10dp at density 1.75 gives 17.5 +
    // 0.5 = 18.
    return (int) (dp * density + 0.5f);
  }

  protected int withAlpha(float alpha, int color) {
    // Scales only the alpha channel; factor 0.5 on alpha 255 rounds 127.5 to 128 and keeps the RGB
    // bits.
    return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0x00ffffff);
  }

  protected int blendColor(float alpha, int uncheckedColor, int checkedColor) {
    int a = Color.alpha(uncheckedColor);
    int r = Color.red(uncheckedColor);
    int g = Color.green(uncheckedColor);
    int b = Color.blue(uncheckedColor);

    int a2 = Color.alpha(checkedColor);
    int r2 = Color.red(checkedColor);
    int g2 = Color.green(checkedColor);
    int b2 = Color.blue(checkedColor);

    // Each channel is linearly interpolated and truncated; 0 gives the first color, 1 the second,
    // and red 0 to 255 at 0.5 gives 127.
    return Color.argb(
      (int) (a + ((a2 - a) * alpha)),
      (int) (r + ((r2 - r) * alpha)),
      (int) (g + ((g2 - g) * alpha)),
      (int) (b + ((b2 - b) * alpha))
    );
  }
}
