/*
 * Single-method callback with no arguments, signalled through onFinished.
 */
package com.chinalwb.are.callback;

public interface Callback2 {

    void onFinished();

}
