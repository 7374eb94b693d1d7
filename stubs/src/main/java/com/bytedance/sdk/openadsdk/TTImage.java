/*
 * Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk (not on Maven Central): a plain
 * stand-in that shows no ad. An ad image.
 */
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final int mWidth;
    private final int mHeight;
    private final String mImageUrl;

    public TTImage(int width, int height, String url) {
        mWidth = width;
        mHeight = height;
        mImageUrl = url;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isValid() {
        return mImageUrl != null && mWidth > 0 && mHeight > 0;
    }
}
