/*
 * Single-method callback with no arguments and no result, invoked through onAction.
 */
package com.chinalwb.are.callback;

public interface ActionCallback {
    void onAction();
}
