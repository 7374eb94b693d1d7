/*
 * Opens the session detail screen for the topic's session when the title is clicked, using the
 * callback's activity as context.
 */
package com.norvinor.website.ui.activity

import android.view.View
import com.norvinor.website.data.entity.TopicDetailEntity

class TopicSessionClickListener(private val entity: TopicDetailEntity, private val callback: TopicDetailLoadCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        SessionDetailActivity.launch(callback.activity.currentActivity, entity.sessionId)
    }
}
