/*
 * Loads bitmaps for ImageTask requests from a memory cache, a disk file or the network, and
 * announces finished tasks by broadcast. loadImage answers synchronously only from the cache; on a
 * miss it queues work and returns null. A file to read goes to loaderThread, and an empty file on
 * a downloadable INTERNET task goes to DownloadDispatcher. When a broadcast with action 2 reports
 * SUCCESS, the task is decoded on fileThread without auto-rotation; FAIL is broadcast straight
 * away. Both workers share one callback that caches the bitmap and broadcasts the task with action
 * code 1.
 */
package com.norvinor.website.util.network.downloads.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.handler.ImageUtil;
import com.norvinor.website.util.network.downloads.DownloadDispatcher;
import com.norvinor.website.util.network.downloads.FileTask;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.broadcast.BroadcastListener;
import com.norvinor.website.util.thread.ImageLoadWorker;
import com.norvinor.website.util.thread.ImageLoadWorker.ImageCallback;

// note : extra_object 为 ImageTask
public class ImageLoader implements BroadcastListener {
    private static ImageLoader instance;
    private final LruBitmapCache<String> memoryCache;
    private final Context appContext;
    private BroadcastActions receiver;
    private ImageLoadWorker loaderThread;
    private ImageLoadWorker fileThread;

    private ImageLoader(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
        memoryCache = new LruBitmapCache<>(appContext);
        registerReceiver();
        loaderThread = new ImageLoadWorker(appContext);
        ImageCallback callback=new ImageCallback() {
            @Override
            public void onImageReady(boolean cache,ImageTask imageTask, Bitmap bitmap) {
                // A null bitmap with cache set on an INTERNET task that may download is sent to
                // the dispatcher instead of being broadcast; every other result goes on to be
                // cached and broadcast, and cacheBitmap ignores a null bitmap.
                if (bitmap == null && cache && imageTask.getFetchType() == ImageTask.GetType.INTERNET
                        && imageTask.isAllowDownload()) {
                    DownloadDispatcher.submit(appContext, imageTask);
                    return;
                }
                cacheBitmap(imageTask, bitmap);
                broadcastResult(imageTask);
            }
        };
        loaderThread.setListener(callback);
        loaderThread.start();
        fileThread = new ImageLoadWorker(appContext);
        fileThread.setAutoRotate(false);
        fileThread.setListener(callback);
        fileThread.start();
    }

    private void broadcastResult(ImageTask fileTask) {
        // It goes through instance rather than this; once the singleton exists they are the same
        // object.
        String storeStr = BroadcastActions.buildAction(instance.appContext, 1);
        Intent intent = new Intent(storeStr);
        intent.putExtra("extra_object", fileTask);
        instance.appContext.sendBroadcast(intent);
    }

    @Override
    public void notifyBroadcast(Message msg) {
        // Only action 2 is handled, and only SUCCESS and FAIL statuses act; all other statuses are
        // ignored.
        if (msg.what != 2) {
            return;
        }
        if (msg.obj instanceof ImageTask) {
            ImageTask fileTask = (ImageTask) msg.obj;
            if (fileTask.getFileTaskStatus() == FileTask.FileTaskStatus.SUCCESS) {
                instance.fileThread.addTask(fileTask);
            } else if (fileTask.getFileTaskStatus() == FileTask.FileTaskStatus.FAIL) {
                broadcastResult(fileTask);
            }
        }
    }

    private void registerReceiver() {
        // The null check stops a repeated call from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastActions(appContext, new int[]{2});
            receiver.register(this);
        }
    }

    private synchronized static void ensureInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
    }

    public static Bitmap loadImage(Context context, ImageTask task) {
        if (context == null || task == null) {
            return null;
        }
        // With the display-image preference on and no Wi-Fi, an INTERNET task becomes FILE, so it
        // only reads from disk and skips both download checks below. The caller's task object is
        // changed in place.
        if (AppPreferences.isDisplayImage() && !DeviceUtils3.isWifiConnected(context)
                && task.getFetchType() == ImageTask.GetType.INTERNET) {
            task.setFetchType(ImageTask.GetType.FILE);
        }
        ensureInstance(context);
        // A reload starts a download even when a cached bitmap exists, and that cached bitmap is
        // still returned below.
        if (task.isReload() && task.getFetchType() == ImageTask.GetType.INTERNET && task.isAllowDownload()) {
            DownloadDispatcher.submit(context, task);
        }
        Bitmap bitmap = instance.getFromCache(task);
        if (bitmap != null) {
            return bitmap;
        }
        // RAM tasks never touch disk or network, so a cache miss returns null.
        if (task.getFetchType() == ImageTask.GetType.RAM) {
            return null;
        }
        String filePath = task.getFilePath(context);
        boolean fileEmpty = FileUtils2.isFileEmpty(filePath);
        // Only an empty file on an INTERNET task that allows downloading starts a download. FILE tasks go to the decoder
        // even when the file is empty.
        if (fileEmpty && task.getFetchType() == ImageTask.GetType.INTERNET && task.isAllowDownload()) {
            DownloadDispatcher.submit(context, task);
        } else {
            instance.loaderThread.addTask(task);
        }
        return null;
    }

    /**
     * Looks up the key tag plus image type. For ROUND or FIXWIDTH with no entry of its own, a
     * NORMAL bitmap under the same tag is transformed and stored under the derived key, so the
     * next call hits directly. For example, tag u as FIXWIDTH with fix width 300, and only uNORMAL
     * cached, passes that bitmap through scaleToWidth with 300 and stores the result as uFIXWIDTH.
     */
    private synchronized Bitmap getFromCache(ImageTask task) {
        Bitmap bitmap;
        if (task == null) {
            return null;
        }
        if (instance.memoryCache.contains(task.getTag() + task.getImageType())) {
            bitmap = instance.memoryCache.get(task.getTag() + task.getImageType());
            if (bitmap != null) {
                return bitmap;
            } else {
                instance.memoryCache.remove(task.getTag() + task.getImageType());
            }
        } else if (task.getImageType() == ImageTask.ImageType.ROUND) {
            if (instance.memoryCache.contains(task.getTag() + ImageTask.ImageType.NORMAL)) {
                Bitmap normalBitmap = instance.memoryCache.get(task.getTag() + ImageTask.ImageType.NORMAL);
                // A recycled or vanished source cannot be transformed, so a miss is reported
                // instead.
                if (normalBitmap == null || normalBitmap.isRecycled()) {
                    return null;
                }
                bitmap = ImageUtil.roundBitmap(normalBitmap, task.getAngle());
                this.memoryCache.put(task.getTag() + ImageTask.ImageType.ROUND, bitmap);
                return bitmap;
            }
        } else if (task.getImageType() == ImageTask.ImageType.FIXWIDTH) {
            if (instance.memoryCache.contains(task.getTag() + ImageTask.ImageType.NORMAL)) {
                Bitmap normalBitmap = instance.memoryCache.get(task.getTag() + ImageTask.ImageType.NORMAL);
                if (normalBitmap == null || normalBitmap.isRecycled()) {
                    return null;
                }
                bitmap = ImageUtil.scaleToWidth(normalBitmap, task.getFixWidth());
                this.memoryCache.put(task.getTag() + ImageTask.ImageType.FIXWIDTH, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Removes any entry under the task's own type key, then always stores the new bitmap under
     * NORMAL.
     */
    private synchronized void cacheBitmap(ImageTask task, Bitmap bitmap) {
        if (task == null || bitmap == null) {
            return;
        }
        if (memoryCache.contains(task.getTag() + task.getImageType())) {
            memoryCache.remove(task.getTag() + task.getImageType());
        }
        memoryCache.put(task.getTag() + ImageTask.ImageType.NORMAL, bitmap);
    }

}
