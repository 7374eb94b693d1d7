/*
 * Single-method callback that delivers one TopicCommentItem to onTopicComment.
 */
package com.chinalwb.are.callback;

import com.chinalwb.are.model.TopicCommentItem;

public interface TopicCommentCallback {
    void onTopicComment(TopicCommentItem topicCommentItem);
}
