/*
 * Switches the comment dialog between the emoji panel and the soft keyboard. It picks the
 * direction by whether the button shows the fragment's close drawable, and records the state in
 * the button's tag.
 */
package com.norvinor.website.ui.fragment

import android.view.View
import android.widget.ImageView
import com.norvinor.website.util.dialog.UiHelper

class EmojiToggleClickListener(
    private val imageView: ImageView,
    private val postFragment: PostCommentDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // This is a reference comparison, so only the fragment's own closeDrawable instance
        // counts, and any other drawable opens the input side.
        if (imageView.drawable == postFragment.closeDrawable) {
            imageView.tag = true
            postFragment.activity?.apply {
                // If the keyboard is up, toggling hides it; otherwise the emotion layout is hidden
                // directly.
                if (UiHelper.isKeyboardShown(this)) {
                    UiHelper.toggleKeyboard(this)
                } else {
                    postFragment.updateEmotionLayout(false)
                }
            }
        } else {
            imageView.tag = null
            // commentType 0 opens the emotion panel, and any other type focuses the editor and
            // raises the keyboard.
            if (postFragment.commentType == 0) {
                postFragment.updateEmotionLayout(true)
            } else {
                postFragment.editor?.requestFocus()
                UiHelper.showSoftInput(imageView.context, postFragment.editor)
            }
        }
    }
}
