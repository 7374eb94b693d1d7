/*
 * A worker thread decodes queued image files into thumbnail bitmaps and hands each result to a
 * listener. addTask puts the task in a TaskQueue keyed by the task's key and wakes the thread. The
 * thread takes tasks through takeTask, waiting on the worker's monitor while none are queued. The
 * listener is called on this worker thread.
 */
package com.norvinor.website.util.thread;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.handler.ImageUtil;
import com.norvinor.website.util.network.downloads.image.ImageTask;
import com.norvinor.website.util.queue.TaskQueue;

public class ImageLoadWorker extends AsyncTask {

    private final TaskQueue<String, ImageTask> imageQueue;

    private ImageCallback listener;

    /**
     * Only passed through to the listener; decoding here rotates by the task's own flag.
     */
    private boolean autoRotate = true;

    private final Context appContext;

    public ImageLoadWorker(Context appContext) {
        this.imageQueue = new TaskQueue<>();
        this.appContext = appContext.getApplicationContext();
    }

    private synchronized void putTask(ImageTask task) {
        imageQueue.putTask(task.getKey(), task);
    }

    private synchronized ImageTask takeTask() {
        ImageTask imageTask = imageQueue.pollLast();
        if (imageTask == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return imageTask;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setListener(ImageCallback listener) {
        this.listener = listener;
    }

    private synchronized boolean isQueueEmpty() {
        return imageQueue.size() <= 0;
    }

    @Override
    protected void doWork() {
        while (!Thread.interrupted()) {
            ImageTask imageTask = takeTask();
            if (imageTask == null) {
                continue;
            }

            Bitmap bitmap = null;
            // An empty or missing file skips decoding, so the listener gets a null bitmap, as it
            // also does when decoding fails.
            if (!FileUtils2.isFileEmpty(imageTask.getFilePath(appContext))) {
                bitmap = ImageUtil.decodeBitmap(imageTask.getFilePath(appContext),
                        imageTask.getThumbnailWidth(),
                        imageTask.getThumbnailHeight());
                // Wider-than-tall results are turned by -90 degrees when the task asks for it, and
                // the source bitmap is recycled once the rotated one exists.
                if (bitmap != null
                        && imageTask.isRotate()
                        && bitmap.getWidth() > bitmap.getHeight()) {
                    Bitmap temp = bitmap;
                    bitmap = ImageUtil.rotateBitmap(temp, -90);
                    temp.recycle();
                }
            }
            if (listener != null && !Thread.interrupted()) {
                listener.onImageReady(autoRotate, imageTask, bitmap);
            }
        }
    }

    /**
     * Called from other threads; notifyAll needs the monitor this synchronized method holds.
     */
    public synchronized void addTask(ImageTask task) {
        putTask(task);
        if (!isQueueEmpty()) {
            notifyAll();
        }
    }

    public interface ImageCallback {
        void onImageReady(boolean autoRotate, ImageTask task, Bitmap result);
    }

}
