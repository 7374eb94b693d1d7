/*
 * Carries out the entry picked in a comment's MessagePop menu: copy the text, report the comment,
 * open the moderator forbid screen for its author, or ask to delete it. Both delete entries open
 * the same confirm dialog and differ only in the boolean flag passed to it. Other types, including
 * null, do nothing.
 */
package com.norvinor.website.ui.activity

import android.view.View
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.MessagePop
import com.norvinor.website.util.dialog.UiHelper as ToastUtils

class MessagePopActionListener(private val messagePop: MessagePop, private val text: CharSequence, private val comment: CommentEntity, private val listener: CommentItemLongClickListener, private val view: View?, private val item: CommentEntity) : MessagePop.OnMessageClickListener {
    override fun onMessageClick(pop: MessagePop, index: Int, type: MessagePop.MessageType?) {
        when (type) {
            MessagePop.MessageType.TYPE_COPY -> {
                messagePop.toastAndDismiss(text.toString())
            }
            MessagePop.MessageType.TYPE_REPORT -> {
                messagePop.reportComment(comment)
            }
            MessagePop.MessageType.TYPE_FORBIDDEN -> {
                // Users cannot forbid their own account, so a styled toast says so and the menu
                // closes.
                if (comment.userId.toString() == AppPreferences.getDeviceSerial()) {
                    ToastUtils.showStyledToast(listener.activity, "不能封禁本人账号")
                    pop.dismiss()
                    return
                }
                var topic: TopicListEntity.TopicEntity? = listener.activity.topicDetail
                // With no topic detail loaded, nothing is launched and the menu stays open.
                if (topic != null) {
                    // Opens the forbid screen with the author's profile fields, the session id,
                    // icon and name, and the comment text.
                    ModeratorForbiddenActivity.start(listener.activity, comment.userId.toString(), comment.nickname, comment.avatar, comment.userGroup, comment.level.toString(), comment.honorName,
                            listener.activity.sessionId.toString(), topic.sessionIcon, topic.sessionName, text.toString(), 1)
                    pop.dismiss()
                }
            }
            MessagePop.MessageType.TYPE_DELETE -> {
                pop.dismiss()
                listener.activity.showDeleteConfirmDialog(item, true)
            }
            MessagePop.MessageType.TYPE_DELETE_OWN -> {
                pop.dismiss()
                listener.activity.showDeleteConfirmDialog(item, false)
            }
            else -> {
            }
        }
    }

}
