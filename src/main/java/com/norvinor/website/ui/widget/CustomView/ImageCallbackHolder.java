/*
 * Declares the callback type that an image view loading its own bitmap uses to report the finished
 * bitmap to its caller.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.graphics.Bitmap;

/**
 * Holds the callback of an image view that loads its bitmap itself (DynamicImageView).
 */
public class ImageCallbackHolder {

    /**
     * Told once the bitmap has been loaded.
     */
    public interface ImageRequestListener {
        void onImageLoaded(Bitmap bitmap);
    }
}
