/*
 * Stand-in for Luban 1.1.x image compression (top.zibin.luban.Luban, not on Maven Central):
 * launch() compresses each loaded image path on a worker thread (JPEG at quality 60, scaled down by
 * a power of two so the long side stays near 1280 px) into the target directory, and reports each
 * file on the main thread. Images no bigger than ignoreBy KB, and paths the filter refuses, are
 * passed on unchanged.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private final String mTargetDir;
    private final int mLeastCompressSize;
    private final CompressionPredicate mCompressionPredicate;
    private final OnCompressListener mCompressListener;
    private final List<String> mPaths;
    private final Context context;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Luban(Builder builder) {
        this.mPaths = builder.mPaths;
        this.mTargetDir = builder.mTargetDir;
        this.mCompressListener = builder.mCompressListener;
        this.mLeastCompressSize = builder.mLeastCompressSize;
        this.mCompressionPredicate = builder.mCompressionPredicate;
        this.context = builder.context;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private File targetDir() {
        if (!TextUtils.isEmpty(mTargetDir)) {
            File dir = new File(mTargetDir);
            if (dir.isDirectory() || dir.mkdirs()) return dir;
        }
        File cache = new File(context.getCacheDir(), "luban_disk_cache");
        if (!cache.isDirectory()) cache.mkdirs();
        return cache;
    }

    private void launch() {
        if (mPaths == null || (mPaths.size() == 0 && mCompressListener != null)) {
            if (mCompressListener != null) mCompressListener.onError(new NullPointerException("image file cannot be null"));
            return;
        }
        final List<String> paths = new ArrayList<>(mPaths);
        // onStart runs once here, on the calling thread, before any image is compressed. Luban
        // instead posts a start message to the main thread for each image.
        if (mCompressListener != null) mCompressListener.onStart();
        // Each launch starts its own thread, whereas Luban runs every image on AsyncTask's shared
        // serial executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String path : paths) {
                    try {
                        final File result = compress(path);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCompressListener != null) mCompressListener.onSuccess(result);
                            }
                        });
                    } catch (final IOException | RuntimeException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCompressListener != null) mCompressListener.onError(e);
                            }
                        });
                    }
                }
            }
        }, "luban").start();
    }

    private File compress(String path) throws IOException {
        File source = new File(path);
        if (mCompressionPredicate != null && !mCompressionPredicate.apply(path)) return source;
        if (!source.exists()) throw new IOException("no such image: " + path);
        if (mLeastCompressSize > 0 && source.length() <= mLeastCompressSize * 1024L) return source;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not an image: " + path);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= 1280) sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        // The EXIF rotation is read for every file, whereas Luban reads it for JPEGs only.
        int degree = readDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }
        File target = new File(targetDir(), System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            // The output is always JPEG, so transparency is lost. Luban writes PNG when
            // setFocusAlpha is on, and this Builder has no such option.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private final Context context;
        private String mTargetDir;
        private int mLeastCompressSize = 100;
        private OnCompressListener mCompressListener;
        private CompressionPredicate mCompressionPredicate;
        private final List<String> mPaths = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            mPaths.add(path);
            return this;
        }

        public Builder load(File file) {
            mPaths.add(file.getAbsolutePath());
            return this;
        }

        /** Paths (String) or files (File). */
        public <T> Builder load(List<T> list) {
            for (T src : list) {
                if (src instanceof String) {
                    load((String) src);
                } else if (src instanceof File) {
                    load((File) src);
                } else {
                    throw new IllegalArgumentException("Incoming data type exception, it must be String or File");
                }
            }
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.mTargetDir = targetDir;
            return this;
        }

        /** Images up to this size in KB are not compressed. */
        public Builder ignoreBy(int size) {
            this.mLeastCompressSize = size;
            return this;
        }

        public Builder filter(CompressionPredicate compressionPredicate) {
            this.mCompressionPredicate = compressionPredicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.mCompressListener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}
