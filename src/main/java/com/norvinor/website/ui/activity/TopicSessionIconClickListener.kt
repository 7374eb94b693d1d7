/*
 * Opens the session detail screen for the topic's session when the header image is clicked, the
 * same target as the title.
 */
package com.norvinor.website.ui.activity

import android.view.View
import com.norvinor.website.data.entity.TopicDetailEntity

class TopicSessionIconClickListener(private val entity: TopicDetailEntity, private val callback: TopicDetailLoadCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        SessionDetailActivity.launch(callback.activity.currentActivity, entity.sessionId)
    }
}
