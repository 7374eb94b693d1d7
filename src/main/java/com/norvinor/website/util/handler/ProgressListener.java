/*
 * Callback that receives a running byte total, used for extraction progress.
 */
package com.norvinor.website.util.handler;

public interface ProgressListener {

    public void onProgress(long progress);
}
