/*
 * The base class a caller extends: onSuccess and onFailure must be written, while onStart and
 * onLoading are empty hooks to override only when wanted.
 */
package com.norvinor.website.util.HTTP.callback;

import com.norvinor.website.util.HTTP.HttpResult;

import org.apache.http.HttpException;

/**
 * The outcome of a request made through HttpHelper, told on the main thread: progress while it
 * loads, then success with the result, or failure with the error and its message.
 */
public abstract class HttpCallback<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(HttpResult<T> result);

    public abstract void onFailure(HttpException error, String msg);
}
