/*
 * Dismisses the dialog, then opens EditTopicActivity for a result with request code 19. It passes
 * the topic's emotions, emotion, id, title, content, session id and session name.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface
import com.norvinor.website.data.entity.TopicDetailEntity

class EditTopicClickListener(private val entity: TopicDetailEntity, private val activity: TopicDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        activity.startActivityForResult(EditTopicActivity.newIntent(activity.currentActivity, entity.emotions
                , entity.emotion, entity.topicId, entity.title, entity.content, activity.sessionId.toInt(), entity.sessionName), 19)
    }
}
