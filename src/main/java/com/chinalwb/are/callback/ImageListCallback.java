/*
 * Single-method callback that receives a list of image strings through onImageList.
 */
package com.chinalwb.are.callback;

import java.util.List;

public interface ImageListCallback {
    void onImageList(List<String> images);
}
