/*
 * Serializable holder for one locally kept comment draft. It links a comment and preference id to
 * a CommentType, score, text and timestamp. It has no JSON mapping, so it never crosses the API.
 * isChecked only tracks selection.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.data.database.CommentType

import java.io.Serializable

/**
 * Des: 评论草稿
 */
class CommentDraftEntity : Serializable {
    /**
     * 记录id
     */
    var id = 0

    /**
     * 评论id
     */
    var commentId: String? = ""

    /**
     * 偏好id
     */
    var preferenceId=""

    /**
     * 评论类型
     */
    var type: CommentType? = null

    /**
     * 评论分数
     */
    var score = 0

    /**
     * 评论内容
     */
    var content: String? = ""

    /**
     * 记录时间
     */
    var time: Long = 0

    /**
     * 选择草稿
     */
    var isChecked = false
    /**
     * Quotes preferenceId and content so that empty or padded values stay visible.
     */
    override fun toString(): String {
        return "CommentDraftEntity(id=$id, commentId=$commentId, preferenceId='$preferenceId', type=$type, score=$score, content='$content', time=$time, isChecked=$isChecked)"
    }

}
