/*
 * A Handler bound to the main looper. UploadTask calls complete from whatever thread it runs on,
 * and complete posts the result so the callback runs on the main thread.
 */
package com.norvinor.website.ui.upload;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Runs the comment editor's image uploads (UploadTask, posted to it) and delivers their result to
 * the callback on the main thread.
 */
public class ImageUploader extends Handler {

    public interface UploadCallback {
        /**
         * @param paths      remote path of each image, keyed by its index in the editor's list
         * @param errorIndex empty when every image is uploaded, else the index of the first image
         *                   that failed
         * @param message    the server's message for a failure, or null
         */
        void onUploadComplete(Map<Integer, String> paths, int[] errorIndex, String message);
    }

    private UploadCallback callback;

    public ImageUploader() {
        // Binding to the main looper is what moves every delivery onto the main thread.
        super(Looper.getMainLooper());
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by an UploadTask when it has finished.
     */
    void complete(final Map<Integer, String> paths, final int[] errorIndex, final String message) {
        // The callback is read when the post runs, not when complete is called, so setting it to
        // null in between drops the result.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onUploadComplete(paths, errorIndex, message);
                }
            }
        });
    }
}
