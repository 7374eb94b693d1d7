/*
 * Passes a click on any view to the held image view by calling performClick on it.
 */
package com.norvinor.website.ui.fragment

import android.view.View
import android.widget.ImageView

class ImageClickListener(
    private val imageView: ImageView,
    private val postFragment: PostCommentDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        imageView.performClick()
    }
}
