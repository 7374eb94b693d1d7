/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not on Maven Central), a plain stand-in:
 * nothing is sent to another app. One entry of the share board.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mKeyword;
    public String mShowWord;
    public String mIcon;
    public String mGrayIcon;
    public int mIndex;
    public SHARE_MEDIA mPlatform;

    public static SnsPlatform of(SHARE_MEDIA media, int index) {
        SnsPlatform platform = new SnsPlatform();
        platform.mKeyword = media.getName();
        platform.mShowWord = media.getShowWord();
        platform.mIndex = index;
        platform.mPlatform = media;
        return platform;
    }
}
