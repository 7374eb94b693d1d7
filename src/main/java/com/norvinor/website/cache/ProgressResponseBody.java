package com.norvinor.website.cache;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

class ProgressResponseBody extends ResponseBody {
    private final ProgressListener listener;
    private final ResponseBody body;

    ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.body = responseBody;
        this.listener = progressListener;
    }

    private ProgressInputStream progressStream;
    private BufferedSource bufferedSource;

    @Override
    public void close() {
        // Closes the wrapper created by source(), if any, and then the wrapped body.
        if (bufferedSource != null) {
            try {
                bufferedSource.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        body.close();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        // Without a listener, the raw source is returned with no tracking.
        if (listener == null) {
            return body.source();
        }
        // Each source() call rewraps the current body stream, reusing one ProgressInputStream and
        // its running count.
        if (progressStream == null) {
            progressStream = new ProgressInputStream(body.source().inputStream(), listener, contentLength());
        } else {
            progressStream.reset(body.source().inputStream(), listener, contentLength());
        }
        return bufferedSource = Okio.buffer(Okio.source(progressStream));
    }
}
