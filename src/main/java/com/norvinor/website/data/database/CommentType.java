/*
 * Enum of comment kinds: create and update for games, subjects, topics and articles, create only
 * for emulator games, plus two kinds of reply.
 */
package com.norvinor.website.data.database;

public enum CommentType {
    TYPE_FOR_GAME_CREATE,
    TYPE_FOR_GAME_UPDATE,

    TYPE_FOR_EMU_GAME_CREATE,

    TYPE_FOR_SUBJECT_CREATE,
    TYPE_FOR_SUBJECT_UPDATE,

    TYPE_FOR_TOPIC_CREATE,
    TYPE_FOR_TOPIC_UPDATE,

    TYPE_FOR_ARTICLE_CREATE,
    TYPE_FOR_ARTICLE_UPDATE,

    TYPE_FOR_NORMAL_REPLY,       // 回复
    TYPE_FOR_TOPIC_REPLY,        // 回帖
}
