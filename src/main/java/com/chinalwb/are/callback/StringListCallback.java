/*
 * Single-method callback that hands one list of strings to onStringList.
 */
package com.chinalwb.are.callback;

import java.util.List;

public interface StringListCallback {
    void onStringList(List<String> data);
}
