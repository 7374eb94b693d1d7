/*
 * Raises the soft keyboard for the given editor using the fragment's context, which is null once
 * the fragment is detached.
 */
package com.norvinor.website.ui.fragment

import com.norvinor.website.util.dialog.UiHelper
import com.chinalwb.are.AREditText

class ShowKeyboardRunnable(
    private val text: AREditText,
    private val postFragment: PostCommentDialogFragment
) : Runnable {
    override fun run() {
        UiHelper.showSoftInput(postFragment.context, text)
    }
}
