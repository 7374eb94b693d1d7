package com.norvinor.website.cache;

/**
 * 用于跟踪响应读写进度的接口
 */
public interface ProgressListener {
    /**
     * 读写进度更新
     *
     * @param numBytes     进度
     * @param totalBytes   总量
     * @param percent      已完成百分比
     */
    void onProgress(long numBytes, long totalBytes, float percent);
}
