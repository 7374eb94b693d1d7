/*
 * Draws the scan overlay: four translucent bands around the camera manager's framing rectangle and
 * a 4-pixel outline on its edge, leaving the rectangle itself clear. drawViewfinder only asks for
 * a redraw.
 */
package com.norvinor.website.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.scan.camera.CameraManager;

/**
 * 扫描框：框外半透明遮罩，框内显示相机画面
 */
public final class ViewfinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#60000000"));
        framePaint.setColor(Color.parseColor("#1BB079"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // Nothing is drawn until a camera manager exists.
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view with the frame at (240,600)-(840,1200) gives the bands 0..1080
        // x 0..600, 0..240 x 600..1200, 840..1080 x 600..1200 and 0..1080 x 1200..1920. The side
        // bands span only the frame's height, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    public void drawViewfinder() {
        // Only requests a redraw; onDraw reads the framing rectangle again.
        invalidate();
    }
}
