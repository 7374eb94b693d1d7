/*
 * Serializable content item that holds a jump type, a jump id and a title, all fixed at
 * construction. JumpSpan turns it into a [jump] tag and leaves out the id when the id is zero or
 * negative.
 */
package com.chinalwb.are.model;

import java.io.Serializable;

/**
 * 跳转
 */
public class JumpItem implements Serializable, ContentItem {

    private long mJumpType;

    private long mJumpId;

    private String mTitle;

    public JumpItem(long jumpType, long jumpId, String title) {
        mJumpType = jumpType;
        mJumpId = jumpId;
        mTitle = title;
    }

    public long getJumpId() {
        return mJumpId;
    }

    public long getJumpType() {
        return mJumpType;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "JumpItem{" +
                "mJumpType=" + mJumpType +
                ", mJumpId=" + mJumpId +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
