/*
 * Serializable content item for a floor reference, holding a comment id, a floor number and a
 * title, all set once in the constructor. CommentSpan writes it as a [storey] tag and adds the id
 * attribute only when the comment id is positive.
 */
package com.chinalwb.are.model;

import java.io.Serializable;

/**
 * 帖子楼层
 */
public class TopicCommentItem implements Serializable, ContentItem {

    private long mCommentId;

    private long mFloorNumber;

    private String mTitle;

    public TopicCommentItem(long commentId, long floorNumber, String title) {
        mCommentId = commentId;
        mFloorNumber = floorNumber;
        mTitle = title;
    }

    public long getCommentId() {
        return mCommentId;
    }

    public long getFloorNumber() {
        return mFloorNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "TopicCommentItem{" +
                "mCommentId=" + mCommentId +
                ", mFloorNumber=" + mFloorNumber +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
