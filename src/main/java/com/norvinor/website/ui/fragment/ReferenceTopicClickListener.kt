/*
 * Opens the reference-topic picker from the comment dialog and inserts the chosen topic into the
 * editor as a topic comment item.
 */
package com.norvinor.website.ui.fragment

import android.view.View
import android.widget.ImageView
import com.chinalwb.are.insert.TopicCommentHandler
import com.chinalwb.are.model.TopicCommentItem

class ReferenceTopicClickListener(
    private val imageView: ImageView,
    private val postFragment: PostCommentDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A non-null tag blocks re-entry while this handler runs; the tag is set before the picker
        // is shown and cleared right after show is called, not when the picker closes.
        if (imageView.tag != null) {
            return
        }
        imageView.tag = true
        val referenceTopicCommentDialogFragment = ReferenceTopicCommentDialogFragment.newInstance()
        if (referenceTopicCommentDialogFragment.isAdded) {
            referenceTopicCommentDialogFragment.dismiss()
        } else {
            referenceTopicCommentDialogFragment.listener = object :
                ReferenceTopicCommentDialogFragment.OnReferenceSelectedListener {
                override fun onReferenceSelected(topicId: Int, title: String) {
                    // The topic id is widened to Long, and the item's first value is fixed at 0.
                    val item = TopicCommentItem(0, topicId.toLong(), title)
                    TopicCommentHandler(postFragment.editor).insertTopicComment(item)
                }
            }
            referenceTopicCommentDialogFragment.show(postFragment.childFragmentManager, "")
        }
        imageView.tag = null
    }
}
