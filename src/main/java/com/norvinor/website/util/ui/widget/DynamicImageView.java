/*
 * Image view that takes its bitmap from the image loader's memory cache for the current ImageTask.
 * It can draw that bitmap as a bordered circle or as a rounded rectangle. Download events arrive
 * through notifyBroadcast. A status message copies progress and status onto the matching task and
 * redraws, and a reload message fetches the bitmap again. onDraw refetches when the held bitmap
 * has been recycled and falls back to a placeholder chosen by an XML attribute. It then lets the
 * base class draw its drawable.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norvinor.website.R;
import com.norvinor.website.ui.widget.CustomView.ImageCallbackHolder;
import com.norvinor.website.util.broadcast.BroadcastListener;
import com.norvinor.website.util.network.downloads.FileTask;
import com.norvinor.website.util.network.downloads.image.ImageLoader;
import com.norvinor.website.util.network.downloads.image.ImageTask;

public class DynamicImageView extends AppCompatImageView implements BroadcastListener {

    private final Paint paint = new Paint();
    /**
     * The default border is 2dp converted to pixels at construction; setmBorderWidth takes pixels.
     */
    private int borderWidth = dpToPx(2);
    private int borderColor = Color.WHITE;

    private boolean needCircle = false;
    /**
     * Corner radius for the rounded-rectangle mode, used only when needCircle is true and the
     * value is positive.
     */
    private float agentValue = 0f;
    private int placeholderType = 0;
    private FileTask.ShowType showType = FileTask.ShowType.NONE;

    private Context context;
    private ImageTask imageTask;
    private Bitmap bitmap;
    private int fixWidth;

    private ImageCallbackHolder.ImageRequestListener imageRequestListener;

    public DynamicImageView(Context context) {
        this(context, null);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ImageTask.GetType getType = ImageTask.GetType.INTERNET;
        ImageTask.ImageType imageType = ImageTask.ImageType.NORMAL;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicImageDefault);

        // 默认占位图类型
        placeholderType = typedArray.getInt(0, 0);

        typedArray.recycle();

        initPaint(context);
    }

    private void initPaint(Context context) {
        // The application context is stored and used for resources and for image loading.
        this.context = context.getApplicationContext();
        float textSize = this.context.getResources().getDimensionPixelSize(R.dimen.sp_9);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
    }

    /**
     * 根据合适的来源 设置图像
     */
    private void getImage() {
        // Works on a copy so that the held task is not changed. Fetching is limited to memory with
        // downloading disabled, so a cache miss yields null. Requires imageTask to be set.
        ImageTask task = imageTask.copy();
        task.setFetchType(ImageTask.GetType.RAM);
        task.setAllowDownload(false);
        bitmap = ImageLoader.loadImage(context, task);
        if (bitmap != null) {
            // Clears the background only when a bitmap was found.
            setBackgroundResource(0);
        }
        if (bitmap != null && imageRequestListener != null) {
            imageRequestListener.onImageLoaded(bitmap);
        }
        // In circle mode the bitmap is drawn in onDraw, so only a redraw is requested. Otherwise
        // the bitmap becomes the image drawable, and a null result clears it. postInvalidate can
        // be called from any thread.
        if (!needCircle) {
            setImageBitmap(bitmap);
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A recycled bitmap is fetched again from memory. If the fetch still yields a recycled
            // bitmap, drawing stops for this frame.
            if (bitmap != null && bitmap.isRecycled()) {
                if (imageTask == null)
                    return;
                getImage();
                if (bitmap != null && bitmap.isRecycled())
                    return;
            }

            // The decoded placeholder is kept in bitmap, so it is decoded once and reused on later
            // draws until a real image replaces it.
            if (bitmap == null) {
                if (placeholderType == 1) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.author_default_cover);
                }
                if (placeholderType == 2) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_white_2dp);
                }
            }

            if (bitmap != null) {
                int width = getWidth();
                int height = getHeight();
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                float translateX = 0f;
                float translateY = 0f;
                canvas.translate(translateX, translateY);

                if (needCircle) {
                    // Uses the smaller side, so the circle sits at the top-left of a non-square
                    // view.
                    int min = Math.min(width, height);

                    // 画边框
                    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Matrix matrix = new Matrix();
                    // Scales the bitmap to fit inside the border. Example: min 100 and border 4
                    // give 92px on each axis, which stretches non-square images.
                    matrix.setScale((float) (min - borderWidth * 2) / bitmap.getWidth(), (float) (min - borderWidth * 2) / bitmap.getHeight());
                    shader.setLocalMatrix(matrix);
                    paint.setShader(shader);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(borderWidth);
                    borderPaint.setColor(borderColor);
                    float middle = min / 2f;
                    // The rounded-rectangle branch fills the whole view with the bitmap and draws
                    // no border.
                    if (agentValue > 0) {
                        Rect rect = new Rect(0, 0, width, height);
                        canvas.drawRoundRect(new RectF(rect), agentValue, agentValue, paint);
                    } else {
                        // The stroke is centered on its radius, so subtracting half the width
                        // keeps the ring inside the view. Example: with min 100 and border 4, the
                        // ring has radius 48 around (50,50). The canvas then shifts 4px, so the
                        // image circle at (46,46) with radius 46 lands centered at (50,50) inside
                        // the ring.
                        canvas.drawCircle(middle, middle, middle - borderWidth / 2f, borderPaint);
                        canvas.translate(borderWidth, borderWidth);
                        canvas.drawCircle(middle - borderWidth, middle - borderWidth, middle - borderWidth, paint);
                    }
                }
            }

            // The base class still draws whatever drawable is set, on top of the custom shapes.
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileTask.ShowType type = FileTask.ShowType.NONE;

    }

    private int dpToPx(int size) {
        Resources res = getResources();
        // Rounds to the nearest pixel. Example: 2dp at density 3 gives 6.5, which the cast
        // truncates to 6.
        return (int) (size * res.getDisplayMetrics().density + 0.5f);
    }

    public void setImageType(ImageTask.ImageType imageType) {
    }

    public void setGetType(ImageTask.GetType getType) {
    }

    public void setThumbnailWidth(float thumbnailWidth) {
    }

    public void setThumbnailHeight(float thumbnailHeight) {
    }

    public void setmBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setmBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }


    public void setNeedCircle(boolean needCircle) {
        this.needCircle = needCircle;
    }


    public float getAgentValue() {
        return agentValue;
    }

    public void setAgentValue(float agentValue) {
        this.agentValue = agentValue;
    }

    public void setShowType(FileTask.ShowType showType) {
        this.showType = showType;
    }

    public void setAngle(float angel) {
    }

    public void setReload(boolean isReload) {

    }

    public void setRotate(boolean isRotate) {
    }

    public void setNeedToken(boolean isNeedToken) {
    }

    public void setmNeedBlur(boolean blur) {
    }

    public int getmBorderWidth() {
        return dpToPx(borderWidth);
    }

    public Bitmap getSrcBitmap() {
        return bitmap;
    }

    @Override
    public void notifyBroadcast(Message msg) {
        // Messages are matched to the current task with ImageTask.equals. Other codes are ignored,
        // and nothing happens when no task is held.
        switch (msg.what) {
            case 2:
                // 同步任务状态并重绘
                if (!(msg.obj instanceof ImageTask)) {
                    return;
                }
                ImageTask oImageTask = (ImageTask) msg.obj;
                // Only progress and status are copied onto the held task; its other fields stay as
                // they were.
                if (this.imageTask == null || !this.imageTask.equals(oImageTask)) {
                    return;
                }
                this.imageTask.setProgress(oImageTask.getProgress());
                this.imageTask.setStatus(oImageTask.getStatus());
                invalidate();
                break;
            case 1:
                // 重新读取图像
                ImageTask curChapterTask = (ImageTask) msg.obj;
                if (this.imageTask == null || !this.imageTask.equals(curChapterTask)) {
                    return;
                }
                // Fetches again through getImage, which reads only from the memory cache.
                getImage();
                break;
        }
    }

    public void setOnImageRequestComplated(ImageCallbackHolder.ImageRequestListener imageRequestListener) {
        this.imageRequestListener = imageRequestListener;
    }

    public void setFixWidth(int fixWidth) {
        this.fixWidth = fixWidth;
    }

    public int getFixWidth() {
        return fixWidth;
    }
}
