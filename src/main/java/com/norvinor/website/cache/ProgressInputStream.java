package com.norvinor.website.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * 进度输入流
 */
class ProgressInputStream extends InputStream {

    /**
     * Guards totalRead together with the listener call.
     */
    private final Object lock = new Object();
    private InputStream delegate;
    private ProgressListener listener;
    private long totalRead = 0;
    private long totalLength;

    ProgressInputStream(InputStream inputStream, ProgressListener progressListener, long contentLength) {
        this.delegate = inputStream;
        this.listener = progressListener;
        this.totalLength = contentLength;
    }

    /**
     * Swaps in a new source without resetting totalRead, so the count carries on.
     */
    public void reset(InputStream inputStream, ProgressListener progressListener, long contentLength) {
        this.delegate = inputStream;
        this.listener = progressListener;
        this.totalLength = contentLength;
    }

    @Override
    public void close() throws IOException {
        if (delegate != null) {
            delegate.close();
        }
    }

    @Override
    public int read() throws IOException {
        int read = delegate.read();
        // An unknown length (negative) reports -1,-1,-1 on every read. ProgressNotifier treats
        // that as the failure signal.
        if (totalLength < 0) {
            // -1 means failure
            listener.onProgress(-1, -1, -1);
            return read;
        }
        if (read >= 0) {
            // 正在读取，累加结果
            synchronized (lock) {
                totalRead += 1;
                // Example: 250 of 1000 bytes reports 0.25.
                listener.onProgress(totalRead, totalLength, totalRead * 1f / totalLength);
            }
        } else {
            // The stream is consumed
            listener.onProgress(-1, totalLength, totalRead * 1f / totalLength);
        }
        return read;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = delegate.read(buffer, offset, length);
        if (totalLength < 0) {
            // -1 means failure
            listener.onProgress(-1, -1, -1);
            return read;
        }

        // At end of stream, numBytes is reported as -1 along with the last ratio, e.g. 1.0 after a
        // full read.
        if (read >= 0) {
            // 正在读取，累加结果
            synchronized (lock) {
                totalRead += read;
                listener.onProgress(totalRead, totalLength, totalRead * 1f / totalLength);
            }
        } else {
            // The stream is consumed
            listener.onProgress(-1, totalLength, totalRead * 1f / totalLength);
        }
        return read;
    }
}
