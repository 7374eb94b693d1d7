/*
 * Dismisses the dialog, then closes the topic through the activity; with a null entity it stops
 * after dismissing.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface
import com.norvinor.website.data.entity.TopicDetailEntity

class TopicTalkToggleListener(private val entity: TopicDetailEntity?, private val activity: TopicDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.closeTopic(entity ?: return)
    }

}
