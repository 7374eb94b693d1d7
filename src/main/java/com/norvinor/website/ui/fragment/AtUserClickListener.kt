/*
 * Opens the user-picker screen from the comment dialog's image button and uses the image's tag as
 * a busy flag.
 */
package com.norvinor.website.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.norvinor.website.ui.activity.AtUserActivity

class AtUserClickListener(
    private val imageView: ImageView,
    private val postFragment: PostCommentDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any non-null tag makes the tap return at once, and this listener never clears the tag,
        // so something must reset it before another launch.
        if (imageView.tag != null) {
            return
        }
        imageView.tag = true
        val atUserIntent = Intent(postFragment.activity, AtUserActivity::class.java)
        postFragment.startActivityForResult(atUserIntent, 17408)
    }
}
