/*
 * Stateless bitmap transforms. Each one returns a new bitmap and never changes the bitmap it is
 * given. A null input gives null, or gives back the same bitmap, instead of throwing. decodeBitmap
 * loads the image at a reduced size, and the other methods can then rotate, round or scale the
 * result.
 */
package com.norvinor.website.util.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers of the image loader: decoding a file near a requested size, rotating, rounding
 * corners and scaling to a width.
 */
public class ImageUtil {

    /**
     * Decodes the file, sampled down by powers of two while both sides stay at least the requested
     * size (0 means no limit on that side). Null when the file can't be decoded.
     */
    public static Bitmap decodeBitmap(String filePath, float requestWidth, float requestHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size into outWidth/outHeight and allocates no pixels.
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        if (requestWidth > 0 || requestHeight > 0) {
            // Doubles the sample while the next halving still meets both limits; e.g. 4000x3000
            // with request 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500 wide,
            // so 4 is used.
            while ((requestWidth <= 0 || options.outWidth / (sample * 2) >= requestWidth)
                    && (requestHeight <= 0 || options.outHeight / (sample * 2) >= requestHeight)
                    && options.outWidth / (sample * 2) > 0 && options.outHeight / (sample * 2) > 0) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels, cut down by the chosen power-of-two sample.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The whole bitmap goes through the rotation matrix with filtering on; for 90 or 270
        // degrees width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy with its corners rounded by this radius in pixels.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first; the SRC_IN mode set next keeps source pixels only
        // where it is opaque, so this order is required.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Scaled to this width, keeping the aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        // The height keeps the ratio and is rounded; e.g. 200x100 to width 50 gives 25, and a very
        // flat image whose height would round to 0 is kept at 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
