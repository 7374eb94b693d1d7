package com.norvinor.website.cache;

import okhttp3.ResponseBody;

/**
 * 用于处理响应正文的进度管理的Body工具类
 */
class ProgressBodyFactory {
    /**
     * Both arguments are required; a null throws IllegalArgumentException.
     */
    public static ResponseBody wrap(final ResponseBody responseBody, final ProgressNotifier progressListener) {
        if (responseBody == null) {
            throw new IllegalArgumentException("responseBody == null");
        }
        if (progressListener == null) {
            throw new IllegalArgumentException("progressListener == null");
        }
        return new ProgressResponseBody(responseBody, progressListener);
    }
}
