/*
 * Supplies drawables for image sources in an AREditText. getDrawable returns an empty
 * DelegatingDrawable at once and starts an asynchronous Glide bitmap load into an ImageTarget that
 * shares that holder. When the bitmap arrives, the target scales it to the 100dp maximum width,
 * gives it and the holder the same bounds and wraps it. It then re-sets the editor's text so the
 * holder already placed in the text is measured and drawn at the new size.
 */
package com.chinalwb.are.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chinalwb.are.AREditText;
import com.chinalwb.are.glidesupport.GlideRequests;
import com.chinalwb.are.glidesupport.GlideRequestsFactory;
import com.chinalwb.are.support.CommonUtils;

public class AreImageGetter {

    private Context context;
    private AREditText editText;
    private GlideRequests requestManager;
    private int mMaxWidth;

    public AreImageGetter(AREditText editText) {
        this.context = editText.getContext();
        this.editText = editText;
        this.requestManager = GlideRequestsFactory.create(context);
        this.mMaxWidth = CommonUtils.dpToPx(context, 100);
    }

    public Drawable getDrawable(String source) {

        Object url = source;
        final DelegatingDrawable drawableHolder = new DelegatingDrawable();
        ImageTarget target = new ImageTarget(drawableHolder, editText, mMaxWidth);

        // Local paths are passed to Glide as the plain string; anything else goes through
        // CommonUtils.buildGlideUrl to become a GlideUrl.
        if (CommonUtils.isLocalPath(source)) {
            Log.d("AreImageGetter", "getDrawable:source=" + source.toString());
        } else {
            GlideUrl glideUrl = CommonUtils.buildGlideUrl(context, source);
            url = glideUrl;
            Log.d("AreImageGetter", "getDrawable:url=" + glideUrl.toString());
        }

        // override asks Glide for a target size of mMaxWidth by 1000 pixels; scaleBitmap in the
        // target still decides the final width.
        requestManager.asBitmap().load(url).override(mMaxWidth, 1000).into(target);
        // The holder is returned before loading finishes; until then it has a Drawable's default
        // empty bounds and no wrapped drawable, so it takes no space and draws nothing.
        return drawableHolder;
    }

    private static class ImageTarget extends CustomTarget<Bitmap> {
        private final DelegatingDrawable drawableHolder;
        private AREditText editText;
        private int mMaxWidth;

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    Transition<? super Bitmap> transition) {
            Log.d("AreImageGetter", "onResourceReady");
            Bitmap scaledBitmap = CommonUtils.scaleBitmap(resource, mMaxWidth);

            int width = scaledBitmap.getWidth();
            int height = scaledBitmap.getHeight();

            Rect rect = new Rect(0, 0, width, height);
            Resources res = editText.getContext().getResources();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, scaledBitmap);
            bitmapDrawable.setBounds(rect);
            // Both get the same bounds: the holder's bounds are what the text layout measures,
            // while the wrapped drawable's bounds are where it actually paints.
            drawableHolder.setBounds(rect);
            drawableHolder.setWrapped(bitmapDrawable);

            // Setting the text to itself makes the editor lay out the span again with the new
            // bounds; this step is bracketed by stopMonitor and startMonitor.
            editText.stopMonitor();
            editText.setText(editText.getText());
            editText.invalidate();
            editText.startMonitor();
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.d("AreImageGetter", "onStart:mMaxWidth=" + mMaxWidth);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        private ImageTarget(DelegatingDrawable drawableHolder, AREditText editText, int mMaxWidth) {
            this.drawableHolder = drawableHolder;
            this.editText = editText;
            this.mMaxWidth = mMaxWidth;
        }
    }

    public Context getContext() {
        return context;
    }
}
