package com.norvinor.website.cache;

/**
 * 数据回调接口
 */
public abstract class DownloadCallback {
    /**
     * Receives the response code, message text and raw bytes of a successful result.
     */
    public abstract void onResult(int code,String message,byte[] data);

    /**
     * May receive null when the result carried no message.
     */
    public abstract void onError(String error);
}
