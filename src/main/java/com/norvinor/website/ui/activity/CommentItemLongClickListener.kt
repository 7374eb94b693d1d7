/*
 * Handles a long press on a comment row. It picks the comment, the text to copy and the menu
 * entries to offer. It then opens a MessagePop on the pressed view, wired to a
 * MessagePopActionListener that carries out the chosen entry.
 */
package com.norvinor.website.ui.activity

import android.view.View
import android.widget.TextView
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.MessagePop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CommentItemLongClickListener(val activity: TopicDetailActivity) : BaseQuickAdapter.OnItemChildLongClickListener {
    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, BaseViewHolder>?, view: View?, position: Int): Boolean {
        val item: CommentEntity? = activity.commentAdapter.getItem(position)
        // When the adapter has no item at this position, the press is still consumed but no menu
        // opens.
        if (item == null) {
            return true
        }
        // A TextView supplies the text it shows; any other view falls back to the comment's
        // spanned content.
        var text: CharSequence = if (view is TextView) {
            view.text
        } else {
            item.getContentSpanned(view!!.context)
        }
        val types: List<MessagePop.MessageType>
        // Own comment without replies, posted recently: offer deleting it oneself instead of the moderator delete
        if (AppPreferences.getDeviceSerial() == item.userId.toString()
                && item.replyCount <= 0
                && activity.isWithinHours(item.postDate, 6)) {
            // Builds a new list from the shared menu without TYPE_DELETE, then adds
            // TYPE_DELETE_OWN, so the shared list is left unchanged.
            val ownTypes = java.util.ArrayList<MessagePop.MessageType>()
            for (type in activity.mCommentPopupWindowMenuList) {
                if (type != MessagePop.MessageType.TYPE_DELETE) {
                    ownTypes.add(type)
                }
            }
            ownTypes.add(MessagePop.MessageType.TYPE_DELETE_OWN)
            types = ownTypes
        } else {
            types = activity.mCommentPopupWindowMenuList
        }

        val messagePop = MessagePop(activity.currentActivity, types)
        messagePop.setOnMessageClickListener(MessagePopActionListener(messagePop, text, item, this, view, item))
        messagePop.showAtAnchor(view!!, true)
        return true
    }


}
