package com.norvinor.website.ui;

/**
 * Callback for a task result; onResult is a no-op unless overridden.
 */
public abstract class TaskCallback {
    public TaskCallback() {

    }
    /**
     * 回调方式
     *
     * @param jsonStr
     * @param error
     */
    public void onResult(String jsonStr, String error) {

    }
}
