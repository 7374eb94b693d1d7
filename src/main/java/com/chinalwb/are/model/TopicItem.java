/*
 * Holds a topic id, an emotion string and a title, set only in the constructor. ReferenceSpan
 * writes the id and emotion as quoted attributes of a [Topic] element and puts the title between
 * the opening and closing tags.
 */
package com.chinalwb.are.model;

import java.io.Serializable;

public class TopicItem implements Serializable, ContentItem {

    private long mTopicId;

    private String mEmotion;

    private String mTitle;

    public TopicItem(long topicId, String emotion, String title) {
        mTopicId = topicId;
        mEmotion = emotion;
        mTitle = title;
    }

    public String getEmotion() {
        return mEmotion;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTopicId() {
        return mTopicId;
    }

    @Override
    public String toString() {
        return "TopicItem{" +
                "mTopicId=" + mTopicId +
                ", mEmotion='" + mEmotion + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
