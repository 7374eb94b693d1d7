/*
 * Draws a filled shape in the current skin color: a rectangle over the top half of the view with a
 * downward bulging curve under it. It listens for skin color changes only while attached,
 * repainting with the new color.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.notify.ThemeListener;
import com.norvinor.website.util.theme.ThemeManager;

public class ArcView extends View implements ThemeListener {
    private Paint paint;
    private RectF rect;
    private Path path;
    public ArcView(Context context) {
        super(context);
        initPaint(context);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppPreferences.getSkinColorValue());
        rect = new RectF(0, 0, 0, 0);
        path = new Path();
    }

    @Override
    public void onValueChanged(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Registration is paired with removal in onDetachedFromWindow, so color updates arrive only
     * while the view is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        ThemeManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * The Path is reused and reset on each draw. Sizes use integer division.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 400 by 200 view gets a rectangle from y 0 to 100. The curve runs from (0,100)
        // to (400,100) with its control point at (200,150), so its lowest point is at y 125.
        // Closing the path back along y 100 fills the bulge.
        this.rect.set(0, 0, getWidth(), getHeight()/2);
        canvas.drawRect(rect, this.paint);
        this.path.reset();
        this.path.moveTo(0, getHeight() / 2);
        this.path.quadTo(getWidth() / 2, getHeight() / 4 * 3, getWidth(), getHeight() / 2);
        this.path.close();
        canvas.drawPath(path, this.paint);
    }
}
